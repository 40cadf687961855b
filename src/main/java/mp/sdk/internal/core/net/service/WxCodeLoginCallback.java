package mp.sdk.internal.core.net.service;

import com.talretia.game.mpsdk.base.OnLoginListener;

import app.report.WxLoginManager;
import mp.sdk.internal.core.channel.WxChannel;
import mp.sdk.internal.core.util.HttpCallback;
import mp.sdk.internal.core.util.Logger;

/**
 * Answer of the WX channel for loginWX with a risk parameter: the auth code is logged in with, and
 * the login is risk checked with riskParam before the listener hears of it.
 */
public class WxCodeLoginCallback implements HttpCallback {
    public final WxLoginManager manager;
    public final String riskParam;
    public final OnLoginListener listener;

    public WxCodeLoginCallback(WxLoginManager manager, String riskParam, OnLoginListener listener) {
        this.manager = manager;
        this.riskParam = riskParam;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String code) {
        WxLoginManager.loginWithWxCode(manager, code, riskParam, listener);
    }

    @Override
    public void onError(String errorMsg) {
        Logger.log("login", "error--" + errorMsg);
        if (listener != null) {
            listener.onError(WxChannel.errorCode(errorMsg), errorMsg);
        }
    }
}
