package app.report;

import com.talretia.game.mpsdk.base.OnLoginListener;

import app.auth.AuthCallback;

/**
 * Hands the nickname and avatar read after a login to the login listener; when they could not be
 * read it gets two nulls.
 */
public class NicknameHeadImgCallback implements AuthCallback {
    public final OnLoginListener listener;
    public final String openId;

    public NicknameHeadImgCallback(WxLoginManager wxLoginManager, OnLoginListener listener, String openId) {
        this.listener = listener;
        this.openId = openId;
    }

    @Override
    public void onSuccess(String nickname, String headImgUrl, String rawResponse) {
        this.listener.onGetUserInfo(nickname, headImgUrl);
    }

    @Override
    public void onError(String code, String message) {
        this.listener.onGetUserInfo(null, null);
    }
}
