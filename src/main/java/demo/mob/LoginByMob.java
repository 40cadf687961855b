/*
 * Runs a WeChat login as a chain of asynchronous steps. loginPlatform sends an auth request
 * through the IWXAPI, and getAccessToken trades the returned code for an openid and access token
 * from the game server. checkShumeng may run a device check, checkIsAdult applies the real-name
 * gate from the UMS config, and requestUserInfo fetches the WeChat profile. Each outcome reaches
 * the web layer as a hw_jsbridge_* JavaScript call through SysMgr and is reported as an event
 * through MpsdkMgr. The openid is kept in _openId and the parsed profile in the static userInfo,
 * which ShareByMob reads when it draws posters.
 */
package demo.mob;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import config.PackageConfig;

import demo.JSBridge;
import demo.MainActivity;
import demo.adchannel.utils.ADInfoGetUtils;
import demo.bean.AdultConfigBean;
import demo.bean.UserInfoBean;
import demo.mpsdk.MpsdkMgr;
import demo.mpsdk.ReportDef;
import demo.mpsdk.ReportUtil;
import demo.sys.SysMgr;
import demo.view.dialog.RealNameDialog;
import demo.view.dialog.RealNameTipDialog;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByMob
{
    /**
     * Null until the first requestUserInfo callback, which sets it from either the real profile or
     * the openid-only fallback; ShareByMob.drawBitmap dereferences it.
     */
    public static UserInfoBean userInfo;

    private static String TAG = "LoginByMob";

    /**
     * Set by checkShumeng and again by checkIsAdult before any gate runs, so getOpenId returns the
     * openid even when a later gate stops the login.
     */
    private String _openId;
    private IWXAPI _api;

    /**
     * The api may be null, in which case loginPlatform reports error reason "3" instead of sending
     * a request.
     */
    public LoginByMob (IWXAPI api) {
        _api = api;
    }

    /**
     * Returns false for every platform type, so callers always see the auth as invalid.
     */
    public boolean isAuthValid(String platformtype) {
        return false;
    }

    public String getOpenId () {
        return _openId;
    }

    /**
     * platformtype is not read; the login always goes through WeChat. Error reasons reported by
     * this class are "0" for WeChat not installed, "1" for cancel, "2" for denied and "3" for a
     * null api.
     */
    public void loginPlatform(String platformtype) {
        // With no api it tells the JS side the login failed and returns before setNoSplashStamp
        // runs.
        if (_api == null) {
            SysMgr.getInst ().runJS("hw_jsbridge_loginerror('')");
            MpsdkMgr.getInst().reportEvent(ReportDef.REPORT_LOGINPLATFORM_ERROR, "wx", "3");
            return;
        }
        // When WeChat is missing it shows a toast and a dialog that cannot be dismissed; its only
        // button ends the process with status 1, and no JS error callback is sent.
        if (!_api.isWXAppInstalled()) {
            Toast.makeText(MainActivity.Inst, "请先安装微信客户端", Toast.LENGTH_LONG).show();
            AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.Inst);
            dlg.setCancelable(false);
            dlg.setMessage("请先安装微信客户端");
            dlg.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(1);
                }
            });
            dlg.show();
            MpsdkMgr.getInst().reportEvent(ReportDef.REPORT_LOGINPLATFORM_ERROR, "wx", "0");
        }
        else {
            // The snsapi_userinfo scope is what lets the later /sns/userinfo call return profile
            // fields; the auth reply arrives outside this class.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_test_state";
            req.transaction = "TYPE_LOGIN";
            _api.sendReq(req);
            MpsdkMgr.getInst().reportEvent(ReportDef.REPORT_LOGINPLATFORM_START, "wx");
        }
        // Runs after both the missing-app branch and the request branch, but not after the
        // null-api return.
        MpsdkMgr.getInst().setNoSplashStamp();
    }

    public void getAccessToken(String code) {
        Log.i(TAG, "getAccessToken->" + code);
        // GET with gameId and code; the reply must be JSON with an integer "error" and, when it is
        // 0, the "openid" and "access_token" strings.
        OkHttpUtils.get().url(PackageConfig.getWXOpenId)
                .addParams("gameId", PackageConfig.gameId)
                .addParams("code", code).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d(TAG, "getAccessToken::onError->" + e.getMessage());
                SysMgr.getInst().runJS("hw_jsbridge_loginerror('')");
                // The reason carries the request id, so id 0 is reported as "error_open_0".
                MpsdkMgr.getInst().reportEvent(ReportDef.REPORT_LOGINPLATFORM_ERROR, "wx", "error_open_"+id);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d(TAG, "getAccessToken::onResponse" + id);
                // 解析json数据
                try {
                    JSONObject jsobj = new JSONObject(response);
                    int error = jsobj.getInt("error");
                    if (error == 0) {
                        // The chained assignment stores the openid in both ADInfoGetUtils.USERID
                        // and ReportUtil.GameOpenid before the package info is reported.
                        ADInfoGetUtils.USERID = ReportUtil.GameOpenid = jsobj.getString("openid");
                        ReportUtil.reportPkgInfo();
                        checkShumeng(jsobj.getString("access_token"), jsobj.getString("openid"));
                    }
                    else {
                        SysMgr.getInst().runJS("hw_jsbridge_loginerror('')");
                        // A server error of 40029, for example, is reported as
                        // "error_response_40029".
                        MpsdkMgr.getInst().reportEvent(ReportDef.REPORT_LOGINPLATFORM_ERROR, "wx", "error_response_"+error);
                    }
                }
                catch (JSONException e) {
                    // A body that is not JSON, or one missing a field, fails the login on the JS
                    // side, but no report event is sent.
                    e.printStackTrace();
                    SysMgr.getInst().runJS("hw_jsbridge_loginerror('')");
                }
            }
        });
    }

    /**
     * The device check runs only when the config has check_cheating set to "1" or "0"; a null
     * config, a missing key or any other value goes straight to checkIsAdult. A false check result
     * ends the chain with no JS callback.
     */
    public void checkShumeng(final String access_token, final String openid) {
        Log.d(TAG, "getUserInfo->openid:" + openid);
        _openId = openid;
        try {
            if (null != MpsdkMgr.getInst().getUMSConfig()
                    && MpsdkMgr.getInst().getUMSConfig().has("check_cheating")
                    && (MpsdkMgr.getInst().getUMSConfig().getString("check_cheating").equals("1") ||
                    MpsdkMgr.getInst().getUMSConfig().getString("check_cheating").equals("0"))) {
                ReportUtil.checkShuzilm(openid,new ReportUtil.ShuzilmCheckListener(){

                    @Override
                    public void checkResult(boolean result) {
                        if(result){
                            checkIsAdult(access_token,openid);
                        }
                    }
                });
            } else {
                checkIsAdult(access_token,openid);
            }
        } catch (JSONException e) {
            // A config read failure does not block the login; it moves on to checkIsAdult.
            e.printStackTrace();
            checkIsAdult(access_token,openid);
        }
    }

    /**
     * Real-name gate. It applies only when certification has open "1" and position "1" or "3".
     * Otherwise, and on config read errors (certification not JSON or without those fields), the
     * profile is fetched directly.
     */
    private void checkIsAdult(final String access_token, final String openid){
        Log.d(TAG, "checkIsAdult->openid:" + openid);
        _openId = openid;
        try {
            if (null != MpsdkMgr.getInst().getUMSConfig()
                    && MpsdkMgr.getInst().getUMSConfig().has("certification")) {
                String adultConfig = MpsdkMgr.getInst().getUMSConfig().getString("certification");
                Gson gson = new Gson();
                AdultConfigBean adultConfigBean = gson.fromJson(adultConfig, AdultConfigBean.class);
                Log.d(TAG, "checkIsAdult->:" + adultConfigBean.toString());
                if(adultConfigBean.getOpen().equals("1") && (adultConfigBean.getPosition().equals("1") || adultConfigBean.getPosition().equals("3"))){
                    // The sp_check_adult flag lives in the activity's private preferences; when
                    // true the server check is skipped. This class only reads it.
                    SharedPreferences sp = MainActivity.Inst.getPreferences(MainActivity.MODE_PRIVATE);
                    String spkey = "sp_check_adult";
                    boolean pass = sp.getBoolean(spkey, false);
                    Log.d(TAG, "checkIsAdult->:"+PackageConfig.gameId+":"+openid);
                    if(pass){
                        requestUserInfo(access_token,openid);
                    } else {
                        // POSTs gameId and openId to the real-name check URL; a network failure
                        // only shows a toast and the login goes no further.
                        OkHttpUtils
                                .post()
                                .url(RealNameDialog.CheckUrl)
                                .addParams("gameId", PackageConfig.gameId)
                                .addParams("openId", openid)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        JSBridge.hw_jsbridge_showtoast("网络连接失败,请检查您的网络!");
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            Log.d(TAG,"检查结果:"+jsonObject.toString());
                                            int error = jsonObject.getInt("error");
                                            // A nonzero error does nothing more. With checkResult
                                            // and canPlayGame both true the profile is fetched;
                                            // with checkResult true and canPlayGame false the ban
                                            // tip is shown; with checkResult false the real-name
                                            // dialog decides.
                                            if(error == 0){
                                                boolean checkResult = jsonObject.getBoolean("checkResult");
                                                boolean canPlayGame = jsonObject.getBoolean("canPlayGame");
                                                if(checkResult && canPlayGame){
                                                    requestUserInfo(access_token,openid);
                                                } else {
                                                    if(checkResult && !canPlayGame){
                                                        RealNameTipDialog.getInstance()
                                                                .setBan(true)
                                                                .show();
                                                    } else {
                                                        RealNameDialog.getInstance().
                                                                setPassListener(isPass -> {
                                                                    if(isPass){
                                                                        requestUserInfo(access_token,openid);
                                                                    } else {
                                                                        JSBridge.hw_jsbridge_showtoast("验证失败,无法进入游戏!");
                                                                    }
                                                                })
                                                                .show();
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            SysMgr.getInst().runJS("hw_jsbridge_loginerror('')");
                                        } catch (Exception e) {
                                            // Any other exception is only printed and no callback
                                            // reaches the JS side.
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                } else {
                    requestUserInfo(access_token,openid);
                }
            } else {
                requestUserInfo(access_token,openid);
            }
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            requestUserInfo(access_token,openid);
        }
    }

    private void requestUserInfo(final String access_token, final String openid) {
        // Calls WeChat's public profile endpoint; the body is passed on without checking for an
        // error field, so a WeChat error JSON is also parsed into userInfo and sent to onComplete.
        OkHttpUtils.get().url("https://api.weixin.qq.com/sns/userinfo").addParams("access_token", access_token).addParams("openid", openid).build().
                execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request does not fail the login: an openid-only profile takes
                        // the profile's place.
                        Log.d(TAG, "getUserInfo::onError->" + e.getMessage());
                        // 请求失败时用只含openid的默认用户信息继续登录
                        String fallbackJson = "{\"openid\":\"%s\",\"nickname\":\"\",\"sex\":1,\"language\":\"zh_CN\",\"city\":\"\",\"province\":\"\",\"country\":\"CN\",\"headimgurl\":\"\",\"privilege\":[],\"unionid\":\"\"}";
                        // The single %s becomes the openid, so "abc" yields
                        // {"openid":"abc","nickname":"",...}.
                        fallbackJson = String.format(fallbackJson, openid);
                        userInfo = new Gson().fromJson(fallbackJson, UserInfoBean.class);
                        onComplete(fallbackJson);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "getUserInfo::onResponse" + id + ", response" + response);
                        userInfo = new Gson().fromJson(response, UserInfoBean.class);
                        onComplete(response);
                    }
                });
    }

    /**
     * Sends the profile JSON to the JS side inside a single-quoted string literal.
     */
    public void onComplete(String response) {
        // 用于获取用户信息的回调
        String script = "hw_jsbridge_logincomplete('%s')";
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example it's becomes it\'s. A null response is formatted as the
        // text null.
        String escaped = response == null ? null : response.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        script = String.format(script, escaped);
        SysMgr.getInst().runJS(script);
        MpsdkMgr.getInst().reportEvent(ReportDef.REPORT_LOGINPLATFORM_END, "wx");
    }

    public void onCancel() {
        // 取消登录的回调
        Log.d(TAG, "login onCancel: platform: wx");
        SysMgr.getInst().runJS("hw_jsbridge_logincancel('')");
        // A cancelled login is reported as reason "1" and goes to the cancel callback, not the
        // error callback.
        MpsdkMgr.getInst().reportEvent(ReportDef.REPORT_LOGINPLATFORM_ERROR, "wx", "1");
    }

    public void onDenied() {
        // 登录错误的回调
        Log.d(TAG, "login onDenied: platform: wx");
        SysMgr.getInst().runJS("hw_jsbridge_loginerror('')");
        // A denied login is reported as reason "2".
        MpsdkMgr.getInst().reportEvent(ReportDef.REPORT_LOGINPLATFORM_ERROR, "wx", "2");
    }
}
