/*
 * Receives the WX channel's authorize result for authWX. On success the auth code is exchanged for
 * an access token by a GET whose answer goes to AccessTokenCallback. On failure
 * WxChannel.errorCode turns the channel's message into a listener code.
 */
package mp.sdk.internal.core.net.service;

import com.talretia.game.mpsdk.base.OnAuthListener;

import app.report.AccessTokenCallback;
import app.report.WxLoginManager;
import mp.sdk.internal.core.channel.WxChannel;
import mp.sdk.internal.core.net.HttpClient;
import mp.sdk.internal.core.util.GameConfig;
import mp.sdk.internal.core.util.HttpCallback;
import mp.sdk.internal.core.util.Logger;

/**
 * Answer of the WX channel for authWX: the auth code is exchanged for the access token, which
 * AccessTokenCallback hands on. Without a listener nothing is requested.
 */
public class WxAuthCallback implements HttpCallback {
    public final WxLoginManager manager;
    public final OnAuthListener listener;

    public WxAuthCallback(WxLoginManager manager, OnAuthListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String code) {
        if (listener == null) {
            Logger.log("login", "onAuthListener\u672a\u8bbe\u7f6e");
            return;
        }
        StringBuffer buffer = new StringBuffer("https://login.example");
        buffer.append("/MiniLogin/data/GetWxAccessToken.action?");
        buffer.append("gameId=").append(GameConfig.getGameId()).append("&");
        // The code is appended exactly as it comes from WeChat, without encoding.
        buffer.append("code=").append(code);
        String url = buffer.toString();
        Logger.log("login", "url--" + url);
        HttpClient.get(url, new AccessTokenCallback(manager, listener));
    }

    @Override
    public void onError(String errorMsg) {
        Logger.log("login", "error--" + errorMsg);
        if (listener != null) {
            // For example, MSG_NOT_INSTALLED gives C404, and the error text of a cancelled or
            // denied login gives C400. The listener gets the raw message as well.
            listener.onError(WxChannel.errorCode(errorMsg), errorMsg);
        }
    }
}
