/*
 * Handles the reply to a token request. A reply with a non-empty openid hands openid, access token
 * and refresh token to the auth listener, then asks the manager for the user's profile, whose
 * outcome reaches the same listener through UserInfoCallbackAdapter. Empty replies, replies
 * without an openid and transport errors all end in listener.onError.
 */
package app.report;

import com.talretia.game.mpsdk.base.OnAuthListener;

import mp.sdk.internal.core.net.HttpClient;
import mp.sdk.internal.core.util.HttpCallback;
import mp.sdk.internal.core.util.Logger;

import java.util.Map;

public class AccessTokenCallback implements HttpCallback {
    public final WxLoginManager manager;
    public final OnAuthListener listener;

    public AccessTokenCallback(WxLoginManager wxLoginManager, OnAuthListener listener) {
        this.manager = wxLoginManager;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String response) {
        // The reply is logged with its token values masked by hideTokens before any check, so a
        // null reply is logged as the text null.
        Logger.log("login", "response--" + WxLoginManager.hideTokens(response));
        if (response != null && !response.isEmpty()) {
            Map map = HttpClient.parseJson(response);
            if (map.get("openid") != null && !map.get("openid").toString().isEmpty()) {
                String openId = map.get("openid").toString();
                String accessToken = map.get("access_token").toString();
                String refreshToken = map.get("refresh_token").toString();
                Logger.log("login", "success, openId=" + openId);
                // The listener gets onSuccess before the profile request is sent, so its
                // onGetUserInfo call comes after this one.
                this.listener.onSuccess(openId, accessToken, refreshToken);
                this.manager.fetchUserInfo(openId, accessToken, new UserInfoCallbackAdapter(this.manager, this.listener));
            } else {
                // The server's error field, when present, becomes the error code; without it the
                // code is an empty string.
                this.listener.onError(map.get("error") == null ? "" : map.get("error").toString(), "openid is null");
                Logger.log("login", "fail, openid is null.");
            }
        } else {
            this.listener.onError("", "response is null");
            Logger.log("login", "fail, response is null.");
        }
    }

    @Override
    public void onError(String msg) {
        this.listener.onError("", msg);
        Logger.log("login", "error--" + msg);
    }
}
