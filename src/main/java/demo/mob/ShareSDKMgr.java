/*
 * A singleton created on first use that owns one IWXAPI, shared by a LoginByMob and a ShareByMob,
 * and forwards login and share calls to them. Init must run before any other method, because
 * _login and _share are only created there. The WeChat share calls pass the login's current
 * openid, which is null until the login has stored one.
 */
package demo.mob;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import config.PackageConfig;

import demo.MainActivity;
import demo.bean.ShareInfoBean;

public class ShareSDKMgr
{
    private static ShareSDKMgr _inst;
    private static String TAG = "ShareSDKMgr";

    private LoginByMob _login;
    private ShareByMob _share;

    private IWXAPI _api;

    /**
     * Creates the instance on the first call with no locking and returns the same one afterwards.
     */
    public static ShareSDKMgr getInst() {
        if (_inst == null) {
            _inst = new ShareSDKMgr();
        }
        return _inst;
    }

    //平台初始化
    public void Init() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        _api = WXAPIFactory.createWXAPI(MainActivity.Inst, PackageConfig.wxAppId, true);
        // 将该app注册到微信
        _api.registerApp(PackageConfig.wxAppId);
        // Registers the app with WeChat again whenever WeChat broadcasts its refresh action; the
        // receiver is tied to MainActivity.Inst and is not unregistered here.
        MainActivity.Inst.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                _api.registerApp(PackageConfig.wxAppId);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

        // Both helpers hold the same api instance, so its state after registration is the same for
        // login and share.
        _login = new LoginByMob(_api);
        _share = new ShareByMob(_api);
    }

    // 登陆相关
    public String getOpenId() {
        return _login.getOpenId();
    }

    public void loginPlatform(String platformtype) {
        _login.loginPlatform(platformtype);
    }

    public boolean isAuthValid(String platformtype) {
        return _login.isAuthValid(platformtype);
    }

    public void getAccessToken(String code) {
        _login.getAccessToken(code);
    }

    public void onCancel() {
        _login.onCancel();
    }

    public void onDenied() {
        _login.onDenied();
    }

    // 分享相关
    public void onekeyShare(String title, String titleUrl, String text, String imagePath) {
        // Only logs; none of the arguments are used.
        Log.d(TAG, "onekeyShare:功能暂未实现");
    }

    public void shareWX(ShareInfoBean shareInfoBean){
        // Passes whatever openid the login holds at this moment, which may be null.
        _share.shareWX(shareInfoBean, _login.getOpenId());
    }
    public void shareQQ(ShareInfoBean shareInfoBean){
        _share.shareQQ(shareInfoBean);
    }
    public void shareQZone(ShareInfoBean shareInfoBean){
        _share.shareQZone(shareInfoBean);
    }
    public void shareWXPYQ(ShareInfoBean shareInfoBean){
        _share.shareWXPYQ(shareInfoBean, _login.getOpenId());
    }

    public void shareWXWithQR(ShareInfoBean shareInfoBean){
        _share.shareWXWithQR(shareInfoBean, _login.getOpenId());
    }
}
