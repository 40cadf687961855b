package com.qqxc.mdqq.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import config.PackageConfig;

import demo.mob.ShareSDKMgr;

import mp.sdk.internal.core.channel.ChannelManager;
import mp.sdk.internal.core.channel.model.PlatformType;

/**
 * WeChat starts this activity with its answers. The app's own login (transaction "TYPE_LOGIN")
 * goes to ShareSDKMgr; other auth answers go to the SDK's WX channel. Share answers are dropped.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI _api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _api = WXAPIFactory.createWXAPI(this, PackageConfig.wxAppId, true);
        // An intent WeChat did not send is not handled, and nothing is left on screen.
        if (!_api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            if ("TYPE_LOGIN".equals(resp.transaction)) {
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        ShareSDKMgr.getInst().getAccessToken(((SendAuth.Resp) resp).code);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        ShareSDKMgr.getInst().onCancel();
                        break;
                    default:
                        // ERR_AUTH_DENIED and every other error.
                        ShareSDKMgr.getInst().onDenied();
                        break;
                }
            } else {
                ChannelManager.getInstance().getChannel(PlatformType.WX).onAuthResp(resp);
            }
        }
        finish();
    }
}
