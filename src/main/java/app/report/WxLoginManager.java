/*
 * Runs the login flow that starts from an authorization code. loginWithWxCode sends the code with
 * game and device details, and WxCodeCallback passes the reply to handleLoginResponse. That method
 * builds an Account, stores it serialized in SpStore, settles whether the user is an ad user,
 * reports device data, schedules a ReportTask and notifies the login listener. fetchUserInfo
 * fetches nickname and avatar for an openid and access token; both this flow and
 * AccessTokenCallback use it. hideTokens masks token values before replies are logged.
 */
package app.report;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.annotation.RestrictTo;

import com.talretia.game.mpsdk.base.Account;
import com.talretia.game.mpsdk.base.OnLoginListener;
import com.talretia.game.mpsdk.utils.MpsdkNativeUtils;

import mp.sdk.internal.core.net.HttpClient;
import app.auth.AuthCallback;
import mp.sdk.internal.core.util.DeviceInfo;
import mp.sdk.internal.core.util.GameConfig;
import mp.sdk.internal.core.util.HttpCallback;
import mp.sdk.internal.core.util.Logger;
import mp.sdk.internal.core.util.SpStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.Map;

@RestrictTo({RestrictTo.Scope.LIBRARY})
public class WxLoginManager {
    // Bound to the main looper, so the ReportTask posted after login runs on the main thread
    // whichever thread delivered the HTTP reply.
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public WxLoginManager() {}

    public static WxLoginManager getInstance() {
        return LoginHolder.INSTANCE.instance;
    }

    // The single instance is created when LoginHolder is first used, and class initialization runs
    // that once even if several threads call getInstance at the same moment.
    public enum LoginHolder {
        INSTANCE;

        public WxLoginManager instance = new WxLoginManager();
    }

    // Sends the code only when it is non-empty and a listener is set. Either failed precondition
    // is just logged, so the caller gets no callback at all.
    public static void loginWithWxCode(WxLoginManager manager, String code, String riskParam, OnLoginListener listener) {
        if (code != null && !code.isEmpty()) {
            if (listener == null) {
                Logger.log("login", "onLoginListener未设置");
            } else {
                StringBuffer buffer = new StringBuffer("https://login.example");
                buffer.append("/MiniLogin/data/GetWxOPlatId2.action?");
                buffer.append("gameId=").append(GameConfig.getGameId()).append("&");
                buffer.append("code=").append(code).append("&");
                buffer.append("sourceType=mpsdk").append("&");
                buffer.append("").append("&");
                // The device model is URL-encoded because model names can contain spaces; the
                // other device values are appended as returned.
                buffer.append("model=").append(URLEncoder.encode(Build.MODEL)).append("&");
                buffer.append("imei=").append(DeviceInfo.getImei()).append("&");
                buffer.append("sourceOpenId=").append("&");
                buffer.append("androidId=").append(DeviceInfo.getAndroidId()).append("&");
                buffer.append("").append(MpsdkNativeUtils.oaid).append("&");
                buffer.append("mac=").append(DeviceInfo.getMac());
                String url = buffer.toString();
                Logger.log("login", "url--" + url);
                // WxCodeCallback carries riskParam and the listener on to handleLoginResponse once
                // the reply arrives.
                HttpClient.get(url, new WxCodeCallback(manager, riskParam, listener));
            }
        } else {
            Logger.log("login", "loginWithWXCode code is null");
        }
    }

    // A null or empty openId or accessToken fails at once with code '' and message 'Invalid
    // parameters', and no request is sent. handleLoginResponse reaches this path when its reply
    // lacked access_token.
    public final void fetchUserInfo(String openId, String accessToken, final AuthCallback authCallback) {
        if (openId != null && !openId.isEmpty() && accessToken != null && !accessToken.isEmpty()) {
            StringBuffer buffer = new StringBuffer("https://api.weixin.qq.com/sns/userinfo");
            buffer.append("?access_token=").append(accessToken).append("&");
            buffer.append("openid=").append(openId);
            String url = buffer.toString();
            // Only the access token is masked in the logged URL; replace swaps every occurrence of
            // its text.
            Logger.log("login", "url--" + url.replace(accessToken, "***"));
            HttpClient.get(url, new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    String errorMessage = null;
                    Logger.log("login", "response--" + response);
                    if (response != null && !response.isEmpty()) {
                        Map map = HttpClient.parseJson(response);
                        // A reply with a non-empty openid counts as success and yields nickname,
                        // headimgurl and the raw reply.
                        if (map.get("openid") != null && !map.get("openid").toString().isEmpty()) {
                            authCallback.onSuccess(map.get("nickname").toString(), map.get("headimgurl").toString(), response);
                        } else {
                            String errorCode = null;
                            // Each field is read in its own try, so a missing errcode does not
                            // stop errmsg from being read; toString on a missing key throws and
                            // leaves the value null.
                            try {
                                errorCode = map.get("errcode").toString();
                            } catch (Exception e) {
                                // no error code in the response
                            }
                            try {
                                errorMessage = map.get("errmsg").toString();
                            } catch (Exception e) {
                                // no error message in the response
                            }
                            // Without an error code the message is dropped as well: a reply of
                            // {"errmsg":"x"} reaches onError as ('', ''). When errcode is present
                            // but errmsg is missing, the message passed on is null.
                            if (errorCode == null || errorCode.isEmpty()) {
                                errorCode = "";
                                errorMessage = "";
                            }
                            authCallback.onError(errorCode, errorMessage);
                            Logger.log("login", "fail, errorCode=" + errorCode + " ,errorMessage=" + errorMessage);
                        }
                    } else {
                        authCallback.onError("", "response is null");
                        Logger.log("login", "fail, response is null.");
                    }
                }

                @Override
                public void onError(String message) {
                    // Transport failures carry no server code, so the code is an empty string.
                    authCallback.onError("", message);
                    Logger.log("login", "error--" + message);
                }
            });
        } else {
            authCallback.onError("", "Invalid parameters");
        }
    }

    /**
     * The response as it is logged: the values of its access and refresh tokens hidden.
     */
    static String hideTokens(String response) {
        // Matches any key ending in _token that is followed by a quoted string value, and keeps
        // the key part through group 1. {"access_token" : "abc","openid":"o1"} becomes
        // {"access_token" : "***","openid":"o1"}, and refresh_token is masked the same way. Values
        // that are not strings are left as they are.
        return response == null ? null : response.replaceAll("(_token\"\\s*:\\s*\")[^\"]*", "$1***");
    }

    // Turns a login reply into an Account and runs the post-login steps in a fixed order: store
    // the account, ad-user check, ad tag fetch, device report, delayed ReportTask, listener or
    // risk check, then profile fetch. A null or empty reply, or one without an openid, ends in
    // listener.onError with code '' instead.
    public static void handleLoginResponse(WxLoginManager manager, String response, String riskParam, OnLoginListener listener) {
        Logger.log("login", "response--" + hideTokens(response));
        if (response != null && !response.isEmpty()) {
            Map map = HttpClient.parseJson(response);
            if (map.get("openid") != null && !map.get("openid").toString().isEmpty()) {
                Account account = new Account();
                if (!map.isEmpty()) {
                    String openId = map.get("openid").toString();
                    // unionid is optional; a missing key makes toString throw, which leaves the
                    // empty default.
                    String unionId = "";
                    try {
                        unionId = map.get("unionid").toString();
                    } catch (Exception e) {
                        // no union id in the response
                    }
                    String sourceOpenId;
                    if (map.get("sourceOpenId") == null) {
                        sourceOpenId = "";
                    } else {
                        sourceOpenId = map.get("sourceOpenId").toString();
                    }
                    // Absent time fields default to the string '0'; the other absent text fields
                    // default to an empty string.
                    String createTime = map.get("createTime") == null ? "0" : map.get("createTime").toString();
                    String shareTime = map.get("shareTime") == null ? "0" : map.get("shareTime").toString();
                    String lastLoginTime = map.get("lastLoginTime") == null ? "0" : map.get("lastLoginTime").toString();
                    String sourceType = map.get("sourceType") == null ? "" : map.get("sourceType").toString();
                    String sourceId = map.get("sourceId") == null ? "" : map.get("sourceId").toString();
                    String ip;
                    if (map.get("") == null) {
                        ip = "";
                    } else {
                        ip = map.get("").toString();
                    }
                    String userAttr = map.get("userAttr") == null ? "" : map.get("userAttr").toString();
                    String adTag = map.get("adTag") == null ? "" : map.get("adTag").toString();
                    // A server null can arrive as the text null or as the quoted text "null"; both
                    // become empty strings for these three values, while other fields keep such
                    // text unchanged.
                    String cleanUnionId = "null".equals(unionId) || "\"null\"".equals(unionId) ? "" : unionId;
                    String cleanSourceOpenId = "null".equals(sourceOpenId) || "\"null\"".equals(sourceOpenId) ? "" : sourceOpenId;
                    String cleanIp = "null".equals(ip) || "\"null\"".equals(ip) ? "" : ip;
                    account.setOpenId(openId);
                    account.setCreateTime(createTime);
                    account.setUnionId(cleanUnionId);
                    account.setSourceOpenId(cleanSourceOpenId);
                    account.setLastLoginTime(lastLoginTime);
                    account.setShareTime(shareTime);
                    account.setSourceType(sourceType);
                    account.setSourceId(sourceId);
                    account.setIp(cleanIp);
                    account.setUserAttr(userAttr);
                    account.setAdTag(adTag);
                    SpStore store = SpStore.Holder.INSTANCE.instance;
                    // persist the account as a Base64-encoded serialized object
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    ObjectOutputStream objectStream = null;
                    try {
                        // Account has to be Serializable; otherwise writeObject throws
                        // NotSerializableException, an IOException, which is printed. The account
                        // is then not stored, but login goes on.
                        objectStream = new ObjectOutputStream(byteStream);
                        objectStream.writeObject(account);
                        // Base64 turns the binary serialized form into text, so it fits in the
                        // string preference under user_account.
                        String encoded = new String(Base64.encode(byteStream.toByteArray(), Base64.DEFAULT));
                        store.editor.putString("user_account", encoded);
                        store.editor.commit();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // Closing a ByteArrayOutputStream has no effect, so closing it first
                            // loses nothing; a failing close is only printed.
                            byteStream.close();
                            if (objectStream != null) {
                                objectStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    MpsdkNativeUtils.getNativeAppOpenId(openId);
                }
                // The ad-user check below reads the account from AccountManager, not from the
                // local account built above.
                AccountManager accountManager = AccountManager.AccountManagerHolder.INSTANCE.manager;
                PlaceholderCallback placeholderCallback = new PlaceholderCallback(accountManager);
                Logger.log("account", "检查投放用户 begin---gameId=" + GameConfig.getGameId() + " , imei=" + DeviceInfo.getImei() + " , oaid=" + MpsdkNativeUtils.oaid + ", androidid=" + DeviceInfo.getAndroidId() + " , mac=" + DeviceInfo.getMac());
                // A cached status of 1 or 2 from an earlier check ends the check here with only a
                // log line. Any other value, including the default 0, falls through to userAttr
                // and, if needed, to the server.
                int cachedStatus = (Integer) SpStore.Holder.INSTANCE.instance.get("MPSDKCheckExternalAdUser", 0);
                if (cachedStatus == 1) {
                    Logger.log("account", "检查投放用户成功,是投放用户--cache");
                } else if (cachedStatus == 2) {
                    Logger.log("account", "检查投放用户成功,非投放用户--cache");
                } else {
                    int attr = 0;
                    // A missing or non-numeric userAttr, or any exception while getting it, leaves
                    // attr at 0, which decodes to no known status.
                    try {
                        attr = Integer.parseInt(accountManager.getAccount().getUserAttr());
                    } catch (Exception e) {
                        // userAttr missing or not a number
                    }
                    String binaryString = Integer.toBinaryString(attr);
                    int length = binaryString.length();
                    String adUserStatus;
                    // the second-lowest bit marks a known status, the lowest bit holds it
                    if ((length >= 2 ? binaryString.charAt(length - 2) : '0') == '0') {
                        adUserStatus = "";
                    } else {
                        // Decrementing length turns it into the index of the lowest bit.
                        length--;
                        adUserStatus = "" + binaryString.charAt(length);
                    }
                    Logger.log("account", "检查投放用户,adUserStatus=" + adUserStatus);
                    // A decoded status of 0 or 1 settles the check locally; only an empty status
                    // sends the server request.
                    if (adUserStatus.equals("0")) {
                        Logger.log("account", "检查投放用户成功,非投放用户--server");
                    } else if (adUserStatus.equals("1")) {
                        Logger.log("account", "检查投放用户成功,是投放用户--server");
                    } else {
                        StringBuffer buffer = new StringBuffer("https://ad.example/user/check");
                        buffer.append("/MiniVideoTag/data/requestTag/v1?");
                        buffer.append("gameid=").append(GameConfig.getGameId()).append("&");
                        buffer.append("imei=").append(DeviceInfo.getImei()).append("&");
                        buffer.append("oaid=").append(MpsdkNativeUtils.oaid).append("&");
                        buffer.append("androidid=").append(DeviceInfo.getAndroidId()).append("&");
                        buffer.append("mac=").append(DeviceInfo.getMac());
                        String checkUrl = buffer.toString();
                        Logger.log("account", "checkExternalAdUser-url--" + checkUrl);
                        // AdUserCheckCallback gets the AccountManager and the PlaceholderCallback
                        // created above, which only this path uses.
                        HttpClient.get(checkUrl, new AdUserCheckCallback(accountManager, placeholderCallback));
                    }
                }
                // The ad tag fetch runs on every successful login, whatever the ad-user check
                // decided.
                AccountManager.AccountManagerHolder.INSTANCE.manager.fetchAdTag();
                ReportManager reportManager = ReportManager.ReportHolder.INSTANCE.reporter;
                // The device report is best effort: a missing game id or openid, or any exception
                // while building or sending it, is only logged and login continues.
                try {
                    String openId = AccountManager.AccountManagerHolder.INSTANCE.manager.getAccount().getOpenId();
                    String gameId = GameConfig.getGameId();
                    if (gameId != null && !gameId.isEmpty() && openId != null && !openId.isEmpty()) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("gameId=").append(GameConfig.getGameId()).append("&");
                        buffer.append("openId=").append(AccountManager.AccountManagerHolder.INSTANCE.manager.getAccount().getOpenId()).append("&");
                        buffer.append("imei=").append(DeviceInfo.getImei()).append("&");
                        buffer.append("sourceOpenId=").append("&");
                        buffer.append("androidId=").append(DeviceInfo.getAndroidId()).append("&");
                        buffer.append("").append(MpsdkNativeUtils.oaid).append("&");
                        buffer.append("mac=").append(DeviceInfo.getMac()).append("&");
                        buffer.append("createTime=").append(AccountManager.AccountManagerHolder.INSTANCE.manager.getAccount().getCreateTime());
                        String params = buffer.toString();
                        String reportUrl = ""
                                + params;
                        Logger.log("login", "url--" + reportUrl);
                        HttpClient.get(reportUrl, new DeviceInfoCallback(reportManager, params));
                    } else {
                        Logger.log("report", "上报设备信息失败.gameid|openid is null ");
                    }
                } catch (Exception e) {
                    Logger.log("report", "上报设备信息失败.e= " + e);
                }
                // ReportTask is posted to the main thread 10000 ms (10 s) later, and this happens
                // before the listener is notified.
                mainHandler.postDelayed(new ReportTask(manager), 10000L);
                Logger.log("login", "success, account--" + account.toString());
                // With a non-empty riskParam the listener is not called here; the risk check gets
                // LoginResultCallback, which holds the listener and account. With a null or empty
                // riskParam, onSuccess gets the account at once.
                if (riskParam != null && !riskParam.isEmpty()) {
                    VerController.VerControllerHolder.INSTANCE.controller
                            .checkUserRiskLevel(GameConfig.getGameId(), account.getOpenId(), riskParam, new LoginResultCallback(manager, listener, account));
                } else {
                    listener.onSuccess(account);
                }
                String userOpenId = map.get("openid").toString();
                String accessToken = null;
                // If access_token is missing, accessToken stays null, and fetchUserInfo reports
                // 'Invalid parameters' to NicknameHeadImgCallback without sending a request.
                try {
                    accessToken = map.get("access_token").toString();
                    map.get("refresh_token").toString();
                } catch (Exception e) {
                    // tokens missing from the response
                }
                // The profile fetch starts only after the listener or the risk check has been
                // handed the account, so nickname and avatar arrive later through
                // NicknameHeadImgCallback.
                manager.fetchUserInfo(userOpenId, accessToken, new NicknameHeadImgCallback(manager, listener, userOpenId));
            } else {
                // Unlike AccessTokenCallback, this path does not pass on the server's error field;
                // the code here is always an empty string.
                listener.onError("", "openid is null");
                Logger.log("login", "fail, openid is null.");
            }
        } else {
            listener.onError("", "response is null");
            Logger.log("login", "fail, response is null.");
        }
    }
}
