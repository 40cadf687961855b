/*
 * Receives the reply to the request built by WxLoginManager.loginWithWxCode. A successful reply
 * goes to handleLoginResponse together with the risk parameter and login listener. A transport
 * error goes to the listener with an empty error code.
 */
package app.report;

import com.talretia.game.mpsdk.base.OnLoginListener;

import mp.sdk.internal.core.util.HttpCallback;
import mp.sdk.internal.core.util.Logger;

public class WxCodeCallback implements HttpCallback {
    public final WxLoginManager manager;
    public final String riskParam;
    public final OnLoginListener loginListener;

    public WxCodeCallback(WxLoginManager wxLoginManager, String riskParam, OnLoginListener onLoginListener) {
        this.manager = wxLoginManager;
        this.riskParam = riskParam;
        this.loginListener = onLoginListener;
    }

    @Override
    public void onSuccess(String response) {
        WxLoginManager.handleLoginResponse(this.manager, response, this.riskParam, this.loginListener);
    }

    @Override
    public void onError(String message) {
        this.loginListener.onError("", message);
        Logger.log("login", "error--" + message);
    }
}
