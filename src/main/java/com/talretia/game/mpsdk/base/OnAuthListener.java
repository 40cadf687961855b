package com.talretia.game.mpsdk.base;

/**
 * WeChat authorisation result: the tokens first, then the user info (all null when it could not
 * be read).
 */
public interface OnAuthListener {
    void onSuccess(String openId, String accessToken, String refreshToken);

    void onError(String code, String msg);

    void onGetUserInfo(String nickname, String headImgUrl, String raw);
}
