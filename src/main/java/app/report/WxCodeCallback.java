package app.report;

import com.talretia.game.mpsdk.base.OnLoginListener;

import app.util.HttpCallback;
import app.util.Logger;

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
    public void onResponse(String response) {
        WxLoginManager.handleLoginResponse(this.helper, response, this.code, this.loginListener);
    }

    @Override
    public void onFailure(String message) {
        this.loginListener.onError("", message);
        Logger.log("login", "error--" + message);
    }
}
