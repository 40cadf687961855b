package app.report;

import com.talretia.game.mpsdk.base.OnLoginListener;

import mp.sdk.internal.core.util.HttpCallback;
import mp.sdk.internal.core.util.Logger;

public class WxCodeCallback implements HttpCallback {
    public final WxLoginManager helper;
    public final String code;
    public final OnLoginListener loginListener;

    public WxCodeCallback(WxLoginManager wxLoginManager, String code, OnLoginListener onLoginListener) {
        this.helper = wxLoginManager;
        this.code = code;
        this.loginListener = onLoginListener;
    }

    @Override
    public void onSuccess(String response) {
        WxLoginManager.handleLoginResponse(this.helper, response, this.code, this.loginListener);
    }

    @Override
    public void onError(String message) {
        this.loginListener.onError("", message);
        Logger.log("login", "error--" + message);
    }
}
