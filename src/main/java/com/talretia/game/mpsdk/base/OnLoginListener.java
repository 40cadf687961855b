package com.talretia.game.mpsdk.base;

/**
 * Login result. onError gets one of the MpsdkApi.MP_CALLBACK_CODE_* codes (or "" from the server
 * answer checks). onGetUserInfo follows a login with the WeChat nickname and avatar, or two nulls
 * when they could not be read.
 */
public interface OnLoginListener {
    void onSuccess(Account account);

    void onError(String code, String msg);

    void onGetUserInfo(String nickname, String headImgUrl);
}
