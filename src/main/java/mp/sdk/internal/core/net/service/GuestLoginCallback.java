/*
 * Turns the guest login request's HTTP answer into the game's login result. The body goes to
 * WxLoginManager.handleLoginResponse with a null risk parameter, and a transport failure becomes
 * FAIL.
 */
package mp.sdk.internal.core.net.service;

import com.talretia.game.mpsdk.base.MpsdkApi;
import com.talretia.game.mpsdk.base.OnLoginListener;

import app.report.WxLoginManager;
import mp.sdk.internal.core.util.HttpCallback;
import mp.sdk.internal.core.util.Logger;

/**
 * Answer of the guest login request: handled like a WeChat login answer, without a risk check.
 */
public class GuestLoginCallback implements HttpCallback {
    public final WxLoginManager manager;
    public final OnLoginListener listener;

    public GuestLoginCallback(WxLoginManager manager, OnLoginListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String response) {
        WxLoginManager.handleLoginResponse(manager, response, null, listener);
    }

    @Override
    public void onError(String errorMsg) {
        Logger.log("login", "error--" + errorMsg);
        // Unlike the WX callbacks, this does not check listener for null, so a listener must be
        // given.
        listener.onError(MpsdkApi.MP_CALLBACK_CODE_FAIL, errorMsg);
    }
}
