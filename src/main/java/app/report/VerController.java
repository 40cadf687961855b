package app.report;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.RestrictTo;

import com.talretia.game.mpsdk.base.OnCheckUserRiskLevelListener;
import com.talretia.game.mpsdk.base.OnOpenStatusListener;
import com.talretia.game.mpsdk.base.OnVerControllerListener;
import com.talretia.game.mpsdk.base.VerConfig;

import java.time.LocalTime;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import mp.sdk.internal.core.net.HttpClient;
import mp.sdk.internal.core.util.GameConfig;
import mp.sdk.internal.core.util.HttpCallback;
import mp.sdk.internal.core.util.Logger;
import app.report.ReportManager.ReportHolder;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class VerController {

    public boolean configCached = false;
    public VerConfig verConfig;

    public static String lastOpenStatus = "";
    public static long lastFetchTime = 0L;
    public static boolean forceFetch = false;
    public static String lastConcretenessResult = "";
    public static String lastOpenStatusJson = "";

    public enum VerControllerHolder {
        INSTANCE;
        public VerController controller;

        VerControllerHolder() {
            controller = new VerController();
        }
    }

    /**
     * @param verCode  当前包版本
     * @param openId   openId
     * @param listener listener
     */
    public void fetchVerConfig(String verCode, String openId, OnVerControllerListener listener) {
        if (verCode == null) {
            verCode = "";
        }

        if (listener == null) {
            configCached = false;
        }

        if (configCached && listener != null) {
            Logger.log("verController", "获取功能限制级别成功，使用缓存配置。" + verConfig);
            listener.comlete(verConfig);
        } else {
            verConfig = new VerConfig();
            verConfig.setLevel(0);

            if (openId == null || openId.isEmpty()) {
                Logger.log("verController", "");
                if (listener != null) {
                    listener.comlete(verConfig);
                }
                return;
            }

            StringBuffer paramsBuf = new StringBuffer("");

            paramsBuf.append("/MiniGame/data/getIp.action?");
            paramsBuf.append("gameId=").append(GameConfig.getGameId());
            // 传自己公网IP
            String publicIp = AccountManager.AccountManagerHolder.INSTANCE.manager.getAccount().getIp() == null ? "" : AccountManager.AccountManagerHolder.INSTANCE.manager.getAccount().getIp();
            if (publicIp != null && !publicIp.isEmpty()) {
                paramsBuf.append("&realIp=" + publicIp);
            }
            String url = paramsBuf.toString();

            Logger.log("verController", "url--" + url);

            String finalVerCode = verCode;

            HttpClient.get(url, new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    Logger.log("verController", "response--" + response);
                    verConfig = new VerConfig();
                    verConfig.setLevel(0);

                    if (response == null || response.isEmpty()) {
                        Logger.log("verController", "");
                        if (listener != null) {
                            listener.comlete(verConfig);
                        }
                        configCached = true;
                        return;
                    }

                    try {
                        Map<String, Object> result = HttpClient.parseJson(response);
                        String country = result.get("country") == null ? "" : result.get("country").toString();
                        String province = result.get("province") == null ? "" : result.get("province").toString();
                        String city = result.get("city") == null ? "" : result.get("city").toString();
                        String ipAddr = result.get("") == null ? "" : result.get("").toString();
                        String serverTime = result.get("server_time") == null ? "" : result.get("server_time").toString();
                        VerConfig.IpArea ipArea = verConfig.new IpArea();
                        ipArea.setCity(city);
                        ipArea.setCountry(country);
                        ipArea.setProvince(province);
                        verConfig.setIpArea(ipArea);
                        verConfig.setIpAddr(ipAddr);
                        verConfig.setServerTime(serverTime);

                        String verConfigJsonStr = result.get("open") == null ? null : result.get("open").toString();

                        if (verConfigJsonStr == null || verConfigJsonStr.isEmpty()) {
                            Logger.log("verController", "");
                            if (listener != null) {
                                listener.comlete(verConfig);
                            }
                            configCached = true;
                            return;
                        }

                        Map<String, Object> openConfig = HttpClient.parseJson(verConfigJsonStr);
                        String codeVer = openConfig.get("") == null ? "" : openConfig.get("").toString();
                        String status = openConfig.get("status") == null ? "" : openConfig.get("status").toString();
                        String timeLimit = openConfig.get("time7-19") == null ? "" : openConfig.get("time7-19").toString();
                        verConfig.setCodeVer(codeVer);
                        verConfig.setStatus(status);
                        verConfig.setTimeLimit(timeLimit);
                        if (openConfig.containsKey("")) {
                            openConfig.remove("");
                        }
                        if (openConfig.containsKey("status")) {
                            openConfig.remove("status");
                        }
                        if (openConfig.containsKey("time7-19")) {
                            openConfig.remove("time7-19");
                        }
                        //其它参数。
                        String verConfigJsonStrNew = HttpClient.toJson(openConfig);
                        verConfig.setVerConfigJsonData(verConfigJsonStrNew);

                        //判断顺序，是否限制。
                        //高级
                        if ((codeVer != null && codeVer.equals(finalVerCode)) && "0".equals(status)) {
                            verConfig.setLevel(0);
                            if (listener != null) {
                                listener.comlete(verConfig);
                            }
                            Logger.log("verController", "当前应用版本受到高级限制保护");
                        } else {
                            //通过地域判断等级
                            String check = result.get("check") == null ? "" : result.get("check").toString();
                            if ("0".equals(check)) {
                                verConfig.setLevel(0);
                                if (listener != null) {
                                    listener.comlete(verConfig);
                                }
                                Logger.log("verController", "当前地域受到高级限制保护");
                            } else {
                                // 中级
                                boolean isWithinTimeRange = false;
                                if ("0".equals(timeLimit)) {
                                    try {
                                        int hour = 0;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            hour = LocalTime.now().getHour();
                                        } else {
                                            Calendar calendar = Calendar.getInstance();
                                            hour = calendar.get(Calendar.HOUR_OF_DAY);
                                        }
                                        // 检查当前小时是否在7到19之间
                                        isWithinTimeRange = hour >= 7 && hour <= 19;
                                    } catch (Exception e) {
                                    }
                                }

                                // 根据时间范围设置verConfig级别
                                if (isWithinTimeRange) {
                                    verConfig.setLevel(1);
                                    if (listener != null) {
                                        listener.comlete(verConfig);
                                    }
                                    Logger.log("verController", "当前时段受到中级限制保护");
                                } else {
                                    // 低级
                                    verConfig.setLevel(2);
                                    if (listener != null) {
                                        listener.comlete(verConfig);
                                    }
                                    Logger.log("verController", "当前处于低级保护");
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.log("verController", "");
                        if (listener != null) {
                            listener.comlete(verConfig);
                        }
                    }

                    configCached = true;
                }

                @Override
                public void onError(String error) {
                    if (listener != null) {
                        listener.comlete(verConfig);
                    }
                    Logger.log("verController", "error--" + error);
                    configCached = true;
                }
            });
        }

    }

    /**
     * 获取用户风险等级
     */
    public void checkUserRiskLevel(String gameId, String openId, String shuzilmId, OnCheckUserRiskLevelListener listener) {
        String versionName = "";
        try {
            versionName = HttpClient.getContext().getPackageManager().getPackageInfo(HttpClient.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        String pkg = null;
        try {
            pkg = HttpClient.getContext().getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("verController", "获取用户风险等级gameId=" +
                        gameId +
                        " , openId=" +
                        openId +
                        " , shuzilmId=" +
                        shuzilmId +
                        " , versionName=" +
                        versionName +
                        " , pkg=" +
                        pkg
        );
        if (gameId == null || gameId.isEmpty()
                || openId == null || openId.isEmpty()
                || shuzilmId == null || shuzilmId.isEmpty()
                || versionName == null || versionName.isEmpty()
                || pkg == null || pkg.isEmpty()
        ) {
            Logger.log("verController", "");
            listener.onComplete("", true);
            return;
        }

        //拼接url
        StringBuffer paramsBuf = new StringBuffer("https://usercheck.example");
        paramsBuf.append("/MiniAliYunUserCheck/data/digitalAlliance/check/v1?");
        paramsBuf.append("gameId=").append(gameId).append("&");
        paramsBuf.append("openId=").append(openId).append("&");
        paramsBuf.append("did=").append(shuzilmId).append("&");
        paramsBuf.append("pkg=").append(pkg).append("&");
        paramsBuf.append("version=").append(versionName);
        String url = paramsBuf.toString();
        Logger.log("verController", "url--" + url);

        HttpClient.get(url, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.log("verController", "获取用户风险等级成功，response--" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int error = jsonObject.getInt("error");
                    if (error != 0) {
                        listener.onComplete(error + "", true);
                    } else {
                        int riskLevel = jsonObject.getInt("risk_level");
                        boolean success = riskLevel == 0;
                        listener.onComplete(error + "", success);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onComplete("", true);
                }
            }

            @Override
            public void onError(String error) {
                Logger.log("verController", "" + error);
                //正常流程返回。
                listener.onComplete("", true);
            }
        });

    }

    /**
     * 获取开放状态（管控）
     */
    public final void fetchOpenStatus(String openId, boolean force, OnOpenStatusListener listener) {
        String gameId = GameConfig.getGameId();
        long currTime = System.currentTimeMillis();
        Logger.log("verController", "获取开放状态currTime=" +
                        currTime +
                        ", lastFetchTime=" +
                        lastFetchTime +
                        ", lastOpenStatus=" +
                        lastOpenStatus +
                        " ,force=" +
                        force
        );
        if (force) {
            forceFetch = true;
        }
        if ((!force) && lastOpenStatus != null && !lastOpenStatus.isEmpty() && lastFetchTime > 0 && (currTime - lastFetchTime < 60000)) {//小于1分钟 直接返回结果。
            Logger.log("verController", "获取开放状态，" +
                            "lastOpenStatus = " + lastOpenStatus
            );
            listener.onComplete(lastOpenStatus, lastOpenStatusJson);
            return;
        }

        if (gameId == null || gameId.isEmpty()) {
            Logger.log("verController", "");
            setForceFetch(false);
            listener.onComplete("0", null);
            return;
        }

        if (openId == null || openId.isEmpty()) {
            Logger.log("verController", "");
            setForceFetch(false);
            listener.onComplete("0", null);
            return;
        }

        if ((!force) && forceFetch) {//强制请求未结束时直接返回上次结果。
            Logger.log("verController", "获取开放状态，" +
                            "lastOpenStatus1 = " + lastOpenStatus
            );
            listener.onComplete(lastOpenStatus, lastOpenStatusJson);
            return;
        } else {
            lastFetchTime = currTime;
        }

        Logger.log("verController", "获取开放状态gameId=" +
                        gameId +
                        ", openId=" +
                        openId
        );

        String url = "https://gameswitch.example/MiniUserSwitchTagApp/data/requestShieldingResult/v1?gameId=" +
                gameId +
                "&openId=" +
                openId;
        HttpClient.get(url, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                if (response == null || response.isEmpty()) {
                    Logger.log("verController", "");
                    setForceFetch(false);
                    listener.onComplete("0", null);
                    return;
                }

                Logger.log("verController", "" + response);

                try {
                    JSONObject root = new JSONObject(response);
                    int error = root.getInt("error");
                    if (error != 0) {
                        Logger.log("verController", "" + error);
                        listener.onComplete("0", null);
                        return;
                    }
                    JSONObject jsonObject = root.getJSONObject("data");

                    //获取服务器返回的总结果
                    String totalResult = jsonObject.getString("totalResult");
                    //具体结果信息
                    String msg = jsonObject.getString("msg");
                    //原因分类结果
                    String concretenessResult = jsonObject.getString("concretenessResult");

                    Logger.log("verController", "获取开放状态成功，status=" +
                                    totalResult +
                                    ", concretenessResult=" +
                                    concretenessResult +
                                    " , lastConcretenessResult=" +
                                    lastConcretenessResult +
                                    ", msg=" +
                                    msg
                    );
                    lastOpenStatus = "" + totalResult;
                    if (!lastConcretenessResult.equals(concretenessResult)) {
                        ReportHolder.INSTANCE.reporter.reportEvent(88007, totalResult + "_" + concretenessResult, "");
                    }
                    lastConcretenessResult = concretenessResult;
                    lastOpenStatusJson = jsonObject.toString();
                    listener.onComplete(totalResult, jsonObject.toString());
                } catch (Exception e) {
                    Logger.log("verController", "" + e);
                    listener.onComplete("0", null);
                } finally {
                    setForceFetch(false);
                }
            }

            @Override
            public void onError(String error) {
                Logger.log("verController", "");
                setForceFetch(false);
                //正常流程返回。
                listener.onComplete("0", null);
            }
        });
    }

    public static boolean setConfigCached(VerController controller, boolean configCached) {
        controller.configCached = configCached;
        return configCached;
    }

    public static boolean setForceFetch(boolean force) {
        forceFetch = force;
        return force;
    }
}
