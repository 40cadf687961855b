package mp.sdk.internal.core.channel;

import android.app.Activity;

import com.talretia.game.mpsdk.base.MpsdkApi;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import mp.sdk.internal.core.util.HttpCallback;
import mp.sdk.internal.core.util.Logger;

/**
 * WeChat login channel. authorize sends a SendAuth request to WeChat and keeps the callback; the
 * app's WXEntryActivity hands the answer to onAuthResp, which answers that callback once.
 */
public class WxChannel {
    /**
     * Error messages of authorize; errorCode maps them to the listener codes.
     */
    public static final String MSG_NOT_INIT = "wx is not initialised (no wxAppId)";
    public static final String MSG_NOT_INSTALLED = "wechat is not installed";

    private IWXAPI api;
    private HttpCallback pendingCallback;

    /**
     * Without an activity or an app id the channel stays uninitialised and authorize fails with
     * MSG_NOT_INIT.
     */
    public void init(Activity activity, String wxAppId) {
        api = null;
        if (activity == null || wxAppId == null || wxAppId.isEmpty()) {
            Logger.log("login", "wx init--wxAppId is null");
            return;
        }
        api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), wxAppId, true);
        api.registerApp(wxAppId);
    }

    public void authorize(HttpCallback cb) {
        if (api == null) {
            cb.onError(MSG_NOT_INIT);
            return;
        }
        if (!api.isWXAppInstalled()) {
            cb.onError(MSG_NOT_INSTALLED);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A newer request replaces one still waiting for its answer.
        pendingCallback = cb;
        if (!api.sendReq(req)) {
            pendingCallback = null;
            cb.onError("wx sendReq failed");
        }
    }

    /**
     * ERR_OK gives the auth code to the waiting callback; any other answer is its error. Without
     * a waiting callback the answer is only logged.
     */
    public void onAuthResp(BaseResp resp) {
        HttpCallback cb = pendingCallback;
        pendingCallback = null;
        if (cb == null) {
            Logger.log("login", "wx auth resp--no pending request");
            return;
        }
        if (resp == null) {
            cb.onError("wx auth resp is null");
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            cb.onSuccess(((SendAuth.Resp) resp).code);
        } else {
            cb.onError("wx auth failed, errCode=" + resp.errCode + ", errStr=" + resp.errStr);
        }
    }

    /**
     * The MpsdkApi code for an authorize error message: C403 not initialised, C404 WeChat not
     * installed, C400 for everything else (cancelled, denied, send failed).
     */
    public static String errorCode(String errorMsg) {
        if (MSG_NOT_INIT.equals(errorMsg)) {
            return MpsdkApi.MP_CALLBACK_CODE_ERROR_WX_INIT;
        }
        if (MSG_NOT_INSTALLED.equals(errorMsg)) {
            return MpsdkApi.MP_CALLBACK_CODE_ERROR_WX_UNINSTALL;
        }
        return MpsdkApi.MP_CALLBACK_CODE_FAIL;
    }
}
