/*
 * Adapts a profile fetch to the auth listener. Success passes nickname, avatar URL and raw reply
 * to onGetUserInfo. Any failure calls onGetUserInfo with three nulls, dropping the error code and
 * message.
 */
package app.report;

import com.talretia.game.mpsdk.base.OnAuthListener;

import app.auth.AuthCallback;

public class UserInfoCallbackAdapter implements AuthCallback {
    public final OnAuthListener listener;

    public UserInfoCallbackAdapter(WxLoginManager wxLoginManager, OnAuthListener onAuthListener) {
        this.listener = onAuthListener;
    }

    @Override
    public void onError(String code, String message) {
        this.listener.onGetUserInfo(null, null, null);
    }

    @Override
    public void onSuccess(String nickname, String headImgUrl, String rawResponse) {
        this.listener.onGetUserInfo(nickname, headImgUrl, rawResponse);
    }
}
