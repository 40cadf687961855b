/*
 * Receives the WX channel's authorize result for loginWX. A failure is mapped through
 * WxChannel.errorCode, so the listener gets C403, C404 or C400.
 */
package mp.sdk.internal.core.net.service;

import com.talretia.game.mpsdk.base.OnLoginListener;

import app.report.WxLoginManager;
import mp.sdk.internal.core.channel.WxChannel;
import mp.sdk.internal.core.util.HttpCallback;
import mp.sdk.internal.core.util.Logger;

/**
 * Answer of the WX channel for loginWX: the auth code is logged in with, without a risk check.
 */
public class WxLoginCallback implements HttpCallback {
    public final WxLoginManager manager;
    public final OnLoginListener listener;

    public WxLoginCallback(WxLoginManager manager, OnLoginListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String code) {
        // The null riskParam is what separates this from WxCodeLoginCallback, which passes its
        // own.
        WxLoginManager.loginWithWxCode(manager, code, null, listener);
    }

    @Override
    public void onError(String errorMsg) {
        Logger.log("login", "error--" + errorMsg);
        if (listener != null) {
            listener.onError(WxChannel.errorCode(errorMsg), errorMsg);
        }
    }
}
