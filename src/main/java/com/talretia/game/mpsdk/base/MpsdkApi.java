/*
 * Singleton entry point that a game calls to start the SDK, load ad and recommendation lists, log
 * in through the WeChat channel or as a guest, read account and config values, send report events,
 * and track app installs for ad tasks. Most methods fetch a holder singleton and hand the call on
 * to it. init stores the activity, game id and permission listener in static fields of
 * MpsdkNativeUtils, which later calls read, so init should run first. getAdTaskId and
 * queryAdTaskInfo share SpStore entries keyed "MPADTASK" plus a millisecond id: the first saves a
 * snapshot of installed packages, the second finds packages installed after it. Report methods
 * build query-string URLs from game id and open id and send them with HttpClient.get and a
 * callback.
 */
package com.talretia.game.mpsdk.base;

import mp.sdk.internal.core.net.HttpClient;
import app.report.AccountManager;
import app.report.AdClickCallback;
import mp.sdk.internal.core.net.service.AdListManager;
import mp.sdk.internal.core.net.service.AdListTask;
import app.report.ApkInstallCallback;
import mp.sdk.internal.core.net.service.GuestLoginCallback;
import mp.sdk.internal.core.net.service.IdProvider;
import mp.sdk.internal.core.net.service.InitCallback;
import app.report.JumpCallback;
import mp.sdk.internal.core.net.service.RecommendInfoTask;
import app.report.ReportManager;
import app.report.VerController;
import mp.sdk.internal.core.net.service.WxAuthCallback;
import mp.sdk.internal.core.net.service.WxCodeLoginCallback;
import mp.sdk.internal.core.net.service.WxLoginCallback;
import app.report.WxLoginManager;
import mp.sdk.internal.core.channel.ChannelManager;
import mp.sdk.internal.core.channel.model.PlatformType;
import mp.sdk.internal.core.util.ActivityLifecycleTracker;
import mp.sdk.internal.core.util.AdInfoParser;
import mp.sdk.internal.core.util.AdTaskManager;
import mp.sdk.internal.core.util.ApkInfoLoader;
import mp.sdk.internal.core.util.DeviceInfo;
import mp.sdk.internal.core.util.GameConfig;
import mp.sdk.internal.core.util.GyroSensorManager;
import mp.sdk.internal.core.util.InstalledApp;
import mp.sdk.internal.core.util.Logger;
import mp.sdk.internal.core.util.NativeCallback;
import mp.sdk.internal.core.util.PermissionRequester;
import mp.sdk.internal.core.util.ReflectUtils;
import mp.sdk.internal.core.util.Singleton;
import mp.sdk.internal.core.util.SpStore;
import mp.sdk.internal.core.util.Tracker;
import mp.sdk.internal.core.util.TransformReporter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talretia.game.mpsdk.utils.MpsdkNativeUtils;

import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MpsdkApi {
    public static final String MP_CALLBACK_CODE_FAIL = "C400";
    public static final String MP_CALLBACK_CODE_ERROR_JSON = "C401";
    public static final String MP_CALLBACK_CODE_ERROR_PARAMS = "C402";
    public static final String MP_CALLBACK_CODE_ERROR_WX_INIT = "C403";
    public static final String MP_CALLBACK_CODE_ERROR_WX_UNINSTALL = "C404";
    public static final String MP_CALLBACK_CODE_ERROR_RESPONSE_IS_NULL = "C405";
    public static final String MP_CALLBACK_CODE_ERROR_UNKNOWN = "C406";
    public static final String MP_CALLBACK_CODE_ERROR_RES_OPENID_IS_NULL = "C407";

    /**
     * 开始
     */
    public static final int TRANSFORM_ACTIVE_SCENE_START = 1;

    /**
     * 登录成功
     */
    public static final int TRANSFORM_ACTIVE_SCENE_LOGIN_SUCCESS = 2;

    /**
     * 视频看完
     */
    public static final int TRANSFORM_ACTIVE_SCENE_VIDEO_END = 3;

    /**
     * Returns whatever INSTANCE.get() yields; the private constructor makes the create() override
     * in INSTANCE the only place an instance is built.
     */
    public static final MpsdkApi getInstance() {
        return INSTANCE.get();
    }

    /**
     * Startup sequence: reset ad observers, init the WX channel, fill MpsdkNativeUtils statics,
     * init transform reporting and native code, probe the gyroscope, hook activity lifecycle, then
     * request permissions. InitCallback reaches the caller's listener through PermissionRequester,
     * so init completes either right away in onGranted or later when the permission result is
     * forwarded through onRequestPermissionsResult.
     */
    public void init(Activity activity, LaunchOptions options, OnInitListener onInitListener) {
        IdProvider idProvider = IdProvider.getInstance();
        AdListManager adListManager = AdListManager.Holder.INSTANCE.instance;
        // Clears both observers before anything starts so none set by an earlier call stay
        // attached.
        adListManager.setAdListObserver(null);
        adListManager.setIconAdObserver(null);
        String gameId = GameConfig.getGameId();
        GameConfig.getGamePath();
        // When no GameConfig is loaded the channel is initialised with an empty app id instead of
        // failing here.
        ChannelManager.getInstance().getChannel(PlatformType.WX).init(activity, GameConfig.getConfig() == null ? "" :
                GameConfig.getConfig().wxAppId);
        InitCallback initCallback = new InitCallback(idProvider, onInitListener);
        // These statics must be set before the next call, which reads MpsdkNativeUtils.activity
        // for the uuid, and before the permission loop, which checks permissions against the same
        // activity.
        MpsdkNativeUtils.activity = activity;
        MpsdkNativeUtils.gameId = gameId;
        MpsdkNativeUtils.extraData = null;
        TransformReporter.Holder.INSTANCE.instance.init(MpsdkNativeUtils.getUuid(MpsdkNativeUtils.activity), gameId,
                777100, DeviceInfo.getDeviceId(activity), "");
        MpsdkNativeUtils.initNative();

        // 检测陀螺仪
        GyroSensorManager gyroSensorManager = GyroSensorManager.Holder.INSTANCE.instance;
        boolean hasGyro = false;
        try {
            // Any exception while reading the sensor service leaves hasGyro false; only a non-null
            // default gyroscope sets it true. The getSensorList result is not kept.
            gyroSensorManager.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            gyroSensorManager.gyroscopeSensor = gyroSensorManager.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            gyroSensorManager.sensorManager.getSensorList(Sensor.TYPE_ALL);
            if (gyroSensorManager.gyroscopeSensor != null) {
                Log.i("GyroSensorMgr",
                        "gyroscopeSensor -- " + gyroSensorManager.gyroscopeSensor.getName() + "--"
                        + gyroSensorManager.gyroscopeSensor.getVendor() + "--"
                        + gyroSensorManager.gyroscopeSensor.getPower() + "--"
                        + gyroSensorManager.gyroscopeSensor.getResolution());
                hasGyro = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!hasGyro) {
            Log.i("GyroSensorMgr", "\u6ca1\u6709gyroscopeSensor");
        }
        Log.i("MpsdkNativeUtils", "have gryo--" + hasGyro);

        // The lifecycle tracker is registered only when the application context really is an
        // Application; otherwise this step is skipped quietly.
        if (activity != null) {
            Application application = activity.getApplicationContext() instanceof Application
                    ? (Application) activity.getApplicationContext() : null;
            if (application != null) {
                application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
            }
        }

        // 申请未授予的权限，全部已授予时直接继续初始化
        String[] permissions = MpsdkNativeUtils.permissions;
        MpsdkNativeUtils.permissionListener = new PermissionRequester(initCallback);
        // Below API 23 permissions are granted at install time, so the listener continues at once
        // without a runtime request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            MpsdkNativeUtils.permissionListener.onGranted();
        } else {
            List<String> deniedPermissions = new ArrayList<>();
            // Collects just the permissions still missing; for example, if two of three are
            // granted, only the third is requested.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(MpsdkNativeUtils.activity, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
            if (!deniedPermissions.isEmpty()) {
                // 999 is the request code; the system delivers the answer to the host activity,
                // which has to pass it to onRequestPermissionsResult so MpsdkNativeUtils can call
                // the stored permissionListener.
                ActivityCompat.requestPermissions(MpsdkNativeUtils.activity,
                        deniedPermissions.toArray(new String[deniedPermissions.size()]), 999);
            } else {
                MpsdkNativeUtils.permissionListener.onGranted();
            }
        }
        // Runs straight after the permission request is sent, without waiting for the user's
        // answer.
        MpsdkNativeUtils.init(activity, new NativeCallback());
        // The version config is fetched with an empty first argument and no listener, so nothing
        // here sees its result.
        VerController.VerControllerHolder.INSTANCE.controller.fetchVerConfig("", gameId, null);
    }

    /**
     * Queues an AdListTask on the shared AdListManager under the fixed category "esa"; the type
     * argument is not passed on, and results reach the listener from the task.
     */
    public void getESADList(boolean isRefresh, int num, int type, OnGetAdListListener onGetAdListListener) {
        AdListManager adListManager = AdListManager.Holder.INSTANCE.instance;
        adListManager.submit(new AdListTask(adListManager, "esa", isRefresh, num, onGetAdListListener));
    }

    /**
     * type is not passed on; the task only gets the manager and the listener.
     */
    public void getRecommendInfo(int type, OnGetIconAdListener onGetIconAdListener) {
        AdListManager adListManager = AdListManager.Holder.INSTANCE.instance;
        adListManager.submit(new RecommendInfoTask(adListManager, onGetIconAdListener));
    }

    /***
     * 获取激励视频广告列表
     */
    public void getExcitationList(boolean isRefresh, int num, int type, OnGetAdListListener onGetAdListListener) {
        // Same flow as getESADList with the category "excitation".
        AdListManager adListManager = AdListManager.Holder.INSTANCE.instance;
        adListManager.submit(new AdListTask(adListManager, "excitation", isRefresh, num, onGetAdListListener));
    }

    /**
     * 获取banner广告列表
     */
    public void getBannerInfoList(boolean isRefresh, int num, int type, OnGetAdListListener onGetAdListListener) {
        // Same flow as getESADList with the category "mp_banner".
        AdListManager adListManager = AdListManager.Holder.INSTANCE.instance;
        adListManager.submit(new AdListTask(adListManager, "mp_banner", isRefresh, num, onGetAdListListener));
    }

    /**
     * 获取推荐列表
     */
    public void getSuggestList(boolean isRefresh, int number, int type, OnGetAdListListener onGetAdListListener) {
        // Same flow as getESADList with the category "suggest".
        AdListManager adListManager = AdListManager.Holder.INSTANCE.instance;
        adListManager.submit(new AdListTask(adListManager, "suggest", isRefresh, number, onGetAdListListener));
    }

    /***
     * 调用微信SDK的登录流程
     */
    public void loginWX(Activity activity, final OnLoginListener onLoginListener) {
        // The activity argument is not passed on; authorization goes through the WX channel set up
        // in init, and WxLoginCallback forwards the outcome to the listener.
        WxLoginManager wxLoginManager = WxLoginManager.getInstance();
        ChannelManager.getInstance().authorize(PlatformType.WX.code,
                new WxLoginCallback(wxLoginManager, onLoginListener));
    }

    public String getGamePath() {
        return GameConfig.getGamePath();
    }

    /***
     * 是否有sim卡
     */
    public boolean hasSimCard(String subAdPosition, String mainAdPosition) {
        // The tracking event with value "0" is sent on every call, whatever the SIM check returns.
        Tracker.trackEvent(subAdPosition, mainAdPosition, "0");
        return DeviceInfo.hasSim();
    }

    public Account getAccount() {
        return AccountManager.AccountManagerHolder.INSTANCE.manager.getAccount();
    }


    /**
     * 是否开启日志
     */
    public void setEnableLog(boolean isEnable) {
        Logger.enabled = isEnable;
    }

    public String getGameId() {
        return GameConfig.getGameId();
    }

    /***
     * 判断是否是新用户
     * @return
     */
    public boolean isNewUser() {
        // True only when the open id is non-empty and lastLoginTime is exactly 0; an account with
        // open id "abc" and lastLoginTime 0 counts as new, while an empty open id never does.
        Account account = AccountManager.AccountManagerHolder.INSTANCE.manager.getAccount();
        String openId = account.getOpenId();
        long lastLoginTime = account.getLastLoginTime();
        if (openId != null && !openId.isEmpty() && lastLoginTime == 0) {
            //新用户
            return true;
        }
        return false;
    }

    public String getWXAppId() {
        // Like the other config getters below, gives an empty string instead of null when no
        // GameConfig is loaded.
        return GameConfig.getConfig() == null ? "" : GameConfig.getConfig().wxAppId;
    }

    public void reportEvent(int eventId, String adId, String key) {
        ReportManager.ReportHolder.INSTANCE.reporter.reportEvent(eventId, adId, key);
    }

    /**
     * 获取MpConfig配置
     * 配置为空则返回null
     *
     * @return
     */
    public JSONObject getMpConfigJsonObj() {
        // Unlike the string getters, this one returns null when no config is loaded.
        if (GameConfig.getConfig() == null) {
            return null;
        } else {
            return GameConfig.getConfig().mpConfigJsonObj;
        }
    }

    /***
     * 查询任务开始后有效期内新安装的应用
     */
    public AdTaskInfo queryAdTaskInfo(String taskId) {
        // Result codes by path: 400 empty id, 202 another query running, 404 no saved snapshot,
        // 204 nothing new yet inside the window, 410 nothing new and window passed, 200 new apps
        // found. queryingTaskId acts as a busy flag; each return after it is set clears it again.
        AdTaskManager adTaskManager = AdTaskManager.Holder.INSTANCE.instance;
        AdTaskInfo info = new AdTaskInfo();
        if (taskId == null || taskId.isEmpty()) {
            Log.i("AdTaskMgr", "task id is null.");
            info.setCode(400);
            return info;
        }
        info.setId(taskId);
        String queryingTaskId = adTaskManager.queryingTaskId;
        if (queryingTaskId != null && !queryingTaskId.isEmpty()) {
            // 已有查询进行中
            info.setCode(202);
            return info;
        }
        // Set before the snapshot lookup so an overlapping call sees a non-empty value and returns
        // 202.
        adTaskManager.queryingTaskId = taskId;
        String key = "MPADTASK" + taskId;
        // getAdTaskId stores a value under this key even when its package list is empty, so 404
        // here means no task was ever created with this id or it was already removed.
        SharedPreferences preferences = SpStore.Holder.INSTANCE.instance.preferences;
        if (preferences == null || !preferences.contains(key)) {
            info.setCode(404);
            adTaskManager.queryingTaskId = null;
            return info;
        }
        // Task ids are millisecond timestamps from getAdTaskId, so the id is also the start time;
        // id "1000" gives start 1000 and end 1000 + TASK_MILLIS.
        long startTime = Long.valueOf(taskId);
        // 任务有效期 8 小时
        long endTime = startTime + AdTaskManager.TASK_MILLIS;

        Map<String, String> installedApps = null;
        try {
            PackageManager packageManager = HttpClient.getContext().getPackageManager();
            List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
            installedApps = new HashMap<>();
            for (PackageInfo packageInfo : installedPackages) {
                // Keeps non-system packages whose first install time falls in the window, both
                // ends inclusive.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                        && packageInfo.firstInstallTime >= startTime && packageInfo.firstInstallTime <= endTime) {
                    installedApps.put(packageInfo.packageName,
                            packageInfo.applicationInfo.loadLabel(packageManager).toString());
                }
            }
        } catch (Exception | Error e) {
            // 读取失败时保留已读取的部分
        }

        // installedApps stays null when the package query threw before the map was created, and is
        // handled like an empty result.
        if (installedApps == null || installedApps.isEmpty()) {
            // Once the window has closed the snapshot is removed and 410 returned; before that it
            // stays, so a later query can still succeed with 204 in the meantime.
            if (endTime <= System.currentTimeMillis()) {
                SpStore.Holder.INSTANCE.instance.removeTask(taskId);
                info.setCode(410);
            } else {
                info.setCode(204);
            }
            adTaskManager.queryingTaskId = null;
            return info;
        }

        // 任务创建时已安装的应用不计入
        Object savedValue = SpStore.Holder.INSTANCE.instance.get("MPADTASK" + taskId, "");
        List<?> knownPackages = null;
        if (savedValue != null) {
            String savedJson = savedValue.toString();
            if (savedJson != null && !savedJson.isEmpty()) {
                try {
                    knownPackages = HttpClient.parseJson(savedJson);
                } catch (Exception e) {
                    // 解析失败时视为无记录
                }
            }
        }
        ArrayList<InstalledApp> newApps = new ArrayList<>();
        for (String packageName : installedApps.keySet()) {
            // Drops apps that were already present when the task was created; with snapshot
            // ["a","b"] and window apps {b, c}, only c is kept.
            if (knownPackages != null && !knownPackages.isEmpty() && knownPackages.contains(packageName)) {
                continue;
            }
            InstalledApp app = new InstalledApp();
            app.appName = installedApps.get(packageName);
            app.packageName = packageName;
            newApps.add(app);
        }

        if (newApps.isEmpty()) {
            if (endTime <= System.currentTimeMillis()) {
                SpStore.Holder.INSTANCE.instance.removeTask(taskId);
                info.setCode(410);
            } else {
                info.setCode(204);
            }
        } else {
            info.setCode(200);
            info.setAppList(newApps);
            // The task is removed once new apps are found, so querying the same id again returns
            // 404.
            SpStore.Holder.INSTANCE.instance.removeTask(taskId);
            ReportManager reportManager = ReportManager.ReportHolder.INSTANCE.reporter;
            if (newApps.isEmpty()) {
                Logger.log("report",
                        "\u4e0a\u62a5\u5b89\u88c5\u5305\u4fe1\u606f\u4e8b\u4ef6\u5931\u8d25.appInfoList is null ");
            } else {
                // Each app is reported with its own GET request; an exception for one app is
                // logged and the loop moves on to the next.
                for (InstalledApp app : newApps) {
                    try {
                        if (app == null || app.packageName == null || app.packageName.isEmpty()) {
                            Logger.log("report",
                                    "\u4e0a\u62a5\u5b89\u88c5\u5305\u4fe1\u606f\u4e8b\u4ef6\u5931\u8d25.appInfo is null ");
                            continue;
                        }
                        String openId = AccountManager.AccountManagerHolder.INSTANCE.manager.getAccount().getOpenId();
                        String gameId = GameConfig.getGameId();
                        // Needs both a non-empty game id and open id; otherwise the app is logged
                        // and not sent.
                        if (gameId != null && !gameId.isEmpty() && openId != null && !openId.isEmpty()) {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append("gameId=").append(gameId).append("&");
                            buffer.append("openId=").append(openId).append("&");
                            buffer.append("pkgName=").append(app.packageName).append("&");
                            String url = "https://log.example/MiniGameLog/log/appAdcInfo.action?"
                                    + buffer.append("convertTime=0").toString();
                            Logger.log("report", "url--" + url);
                            HttpClient.get(url, new ApkInstallCallback(reportManager));
                        } else {
                            Logger.log("report",
                                    "\u4e0a\u62a5\u5b89\u88c5\u5305\u4fe1\u606f\u4e8b\u4ef6\u5931\u8d25.gameid|openid is null ");
                        }
                    } catch (Exception e) {
                        Logger.log("report",
                                "\u4e0a\u62a5\u5b89\u88c5\u5305\u4fe1\u606f\u4e8b\u4ef6\u5931\u8d25.e= " + e);
                    }
                }
            }
        }
        // Clears the busy flag on the 204, 410 and 200 paths alike.
        adTaskManager.queryingTaskId = null;
        return info;
    }

    public String getLocalDeviceUUID() {
        // Uses HttpClient's stored context rather than the activity kept by init.
        return MpsdkNativeUtils.getUuid(HttpClient.getContext());
    }

    /***
     * 解析各广告平台的广告对象信息
     */
    public JSONObject getAdInfo(Object o) {
        // Chooses a parser by the exact runtime class name, so a subclass of a listed class does
        // not match and returns null. For the first listed class three attempts are made in order,
        // field "a" by reflection, then field "b", then AdInfoParser.parseMobrainAd, and the first
        // non-null result is returned.
        if (o == null) {
            Log.e("MPSDK::ADInfoGetUtils", "\u89e3\u6790\u5bf9\u8c61\u4e0d\u80fd\u4e3anull");
            return null;
        }
        String name = o.getClass().getName();
        if (name.equals("com.bytedance.msdk.api.reward.TTRewardAd")) {
            JSONObject object = parseMobrainAdByReflection(o, "a");
            if (object == null) {
                Log.d("MPSDK::ADInfoGetUtils", "Mobrain2600\u7248\u672c\u89e3\u6790\u5931\u8d25");
                object = parseMobrainAdByReflection(o, "b");
                if (object == null) {
                    Log.d("MPSDK::ADInfoGetUtils", "Mobrain2500\u7248\u672c\u89e3\u6790\u5931\u8d25");
                    object = AdInfoParser.parseMobrainAd(o);
                    if (object == null) {
                        Log.e("MPSDK::ADInfoGetUtils", "Mobrain2411\u5e7f\u544a\u89e3\u6790\u5931\u8d25");
                    }
                }
            }
            return object;
        } else if (name.equals("com.anythink.core.api.ATAdInfo")) {
            return AdInfoParser.parseTopOnAd(o);
        } else if (name.equals("com.bytedance.sdk.openadsdk.TTRewardVideoAd")) {
            return AdInfoParser.parsePangleAd(o);
        } else if (name.equals("com.qq.e.ads.rewardvideo.RewardVideoAD")) {
            return AdInfoParser.parseGdtAd(o);
        } else if (name.equals("com.kwad.sdk.api.KsRewardVideoAd")) {
            return AdInfoParser.parseKsAd(o);
        } else {
            Log.e("MPSDK::ADInfoGetUtils", "\u89e3\u6790\u5bf9\u8c61\u6ca1\u6709\u9002\u914d:" + name);
            return null;
        }
    }

    /**
     * 按聚合广告的平台id取出内部广告对象并解析，平台1始终读取字段"a"，平台3、7读取fieldName
     */
    private static JSONObject parseMobrainAdByReflection(Object ad, String fieldName) {
        // Platform ids other than 1, 3 and 7, a null holder and each caught exception all end in
        // null, which makes getAdInfo try its next approach.
        try {
            // A null return from the reflected method fails on unboxing with NullPointerException,
            // which the catch below handles.
            int platformId = (Integer) ReflectUtils.invokeMethod(ad, "getAdNetworkPlatformId", new Object[0]);
            if (platformId == 1 || platformId == 3 || platformId == 7) {
                Object holder = getMobrainAdHolder(ad);
                if (holder != null) {
                    if (platformId == 1) {
                        return AdInfoParser.parsePangleAd(ReflectUtils.getFieldValue(holder, "a"));
                    } else if (platformId == 3) {
                        return AdInfoParser.parseGdtAd(ReflectUtils.getFieldValue(holder, fieldName));
                    } else {
                        return AdInfoParser.parseKsAd(ReflectUtils.getFieldValue(holder, fieldName));
                    }
                }
            }
        } catch (NoSuchFieldException | IllegalAccessException | NoSuchMethodException
                | InvocationTargetException | NullPointerException | ClassCastException
                | IndexOutOfBoundsException | IllegalStateException | SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 读取聚合广告适配器基类中的字段"C"
     */
    private static Object getMobrainAdHolder(Object ad) throws NoSuchFieldException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // Climbs two levels above the adapter's runtime class because a declared-field lookup only
        // sees fields declared on that exact class; for adapter class X extends Y extends Z, "C"
        // is read from Z. A null adapter or a missing superclass gives null.
        Object adapter = ReflectUtils.getFieldValue(ad, "a");
        if (adapter == null) {
            return null;
        }
        Class<?> superclass = adapter.getClass().getSuperclass();
        if (superclass == null) {
            return null;
        }
        Class<?> baseClass = superclass.getSuperclass();
        if (baseClass == null) {
            return null;
        }
        return ReflectUtils.getDeclaredFieldValue(adapter, baseClass, "C");
    }

    public String getAdTaskId() {
        // Reuses the current task id until needsNewTask reports true; only then is a new id and
        // snapshot made.
        AdTaskManager adTaskManager = AdTaskManager.Holder.INSTANCE.instance;
        if (!adTaskManager.needsNewTask()) {
            return adTaskManager.taskId;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // The new id is the current time in milliseconds, which queryAdTaskInfo later parses back
        // as the window start.
        adTaskManager.taskId = "" + currentTimeMillis;
        // 记录任务创建时已安装的非系统应用
        List<String> packages = null;
        try {
            List<PackageInfo> installedPackages = HttpClient.getContext().getPackageManager().getInstalledPackages(0);
            packages = new ArrayList<>();
            for (PackageInfo packageInfo : installedPackages) {
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    packages.add(packageInfo.packageName);
                }
            }
        } catch (Exception | Error e) {
            // 读取失败时保留已读取的部分
        }
        // An empty or failed package list is stored as an empty string; the key still exists, so
        // queryAdTaskInfo proceeds and treats every app installed in the window as new.
        String packagesJson = packages != null && !packages.isEmpty() ? new JSONArray(packages).toString() : "";
        SpStore.Holder.INSTANCE.instance.putString("MPADTASK" + currentTimeMillis, packagesJson);
        return "" + currentTimeMillis;
    }

    /**
     * 上报App跳转事件
     */
    public void reportAppSkipEvent(Ad ad, int mainPos) {
        // Sends only when the ad is non-null and both game id and open id are non-empty; values
        // are appended as they are, giving for example
        // gameId=g&userid=u&link_to_game_id=A&link_ad_id=D&param1=2. Any exception is logged, not
        // thrown.
        ReportManager reportManager = ReportManager.ReportHolder.INSTANCE.reporter;
        try {
            if (ad == null) {
                Logger.log("report", "\u4e0a\u62a5App\u8df3\u8f6c\u4e8b\u4ef6\u5931\u8d25.ad is null ");
            } else {
                String openId = AccountManager.AccountManagerHolder.INSTANCE.manager.getAccount().getOpenId();
                String gameId = GameConfig.getGameId();
                if (gameId != null && !gameId.isEmpty() && openId != null && !openId.isEmpty()) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("gameId=").append(gameId).append("&");
                    buffer.append("userid=").append(openId).append("&");
                    buffer.append("link_to_game_id=").append(ad.getAid()).append("&");
                    buffer.append("link_ad_id=").append(ad.getAdid()).append("&");
                    buffer.append("param1=").append(mainPos);
                    String url = "https://ad-log.example/MiniGameLog/log/skipEvent.action?" + buffer.toString();
                    Logger.log("report", "url--" + url);
                    HttpClient.get(url, new JumpCallback(reportManager));
                } else {
                    Logger.log("report", "\u4e0a\u62a5App\u8df3\u8f6c\u4e8b\u4ef6\u5931\u8d25.gameid|openid is null ");
                }
            }
        } catch (Exception e) {
            Logger.log("report", "\u4e0a\u62a5App\u8df3\u8f6c\u4e8b\u4ef6\u5931\u8d25.e= " + e);
        }
    }

    /**
     * 上报广告点击事件
     */
    public void reportAppClick(Ad ad, int mainPos) {
        ReportManager reportManager = ReportManager.ReportHolder.INSTANCE.reporter;
        // The click is recorded in SpStore before any checks on game id or open id, so it is kept
        // even when the report itself is skipped; a non-numeric ad id is simply not recorded.
        if (ad != null) {
            try {
                SpStore.Holder.INSTANCE.instance.addClickedAd(Integer.parseInt(ad.getAdid()));
            } catch (Exception e) {
                // adid 无法转换时不记录
            }
        }
        try {
            if (ad == null) {
                Logger.log("report", "\u4e0a\u62a5\u5e7f\u544a\u70b9\u51fb\u4e8b\u4ef6\u5931\u8d25.ad is null ");
                return;
            }
            String openId = AccountManager.AccountManagerHolder.INSTANCE.manager.getAccount().getOpenId();
            String gameId = GameConfig.getGameId();
            if (gameId != null && !gameId.isEmpty() && openId != null && !openId.isEmpty()) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("gameId=").append(gameId).append("&");
                buffer.append("userid=").append(openId).append("&");
                buffer.append("link_to_game_id=").append(ad.getAid()).append("&");
                buffer.append("link_ad_id=").append(ad.getAdid()).append("&");
                buffer.append("param1=").append(mainPos);
                String params = buffer.toString();
                String url = "https://ad-log.example/MiniGameLog/log/linkEvent.action?" + params;
                Logger.log("report", "url--" + url);
                // The same query string is also handed to AdClickCallback along with the reporter.
                HttpClient.get(url, new AdClickCallback(reportManager, params));
                return;
            }
            Logger.log("report", "\u4e0a\u62a5\u5e7f\u544a\u70b9\u51fb\u4e8b\u4ef6\u5931\u8d25.gameid|openid is null ");
        } catch (Exception e) {
            Logger.log("report", "\u4e0a\u62a5\u5e7f\u544a\u70b9\u51fb\u4e8b\u4ef6\u5931\u8d25.e= " + e);
        }
    }

    /**
     * openid 打点
     */
    public void reportEventWithOpenId(String openId, String adId, int eventId, String callBackData, String key) {
        ReportManager.ReportHolder.INSTANCE.reporter.reportEventWithOpenId(openId, adId, eventId, callBackData, key);
    }

    /**
     * 广告关闭的时候接口
     */
    public void reportAdColseEvent(AdAppInfo appInfo, JSONObject jsonObject) {
        ReportManager reportManager = ReportManager.ReportHolder.INSTANCE.reporter;
        // A null appInfo still reports the video as finished, with click set to false.
        if (appInfo == null) {
            reportManager.reportVideoPlayFinished(false);
            return;
        }
        try {
            String subAdPosition = appInfo.getSubAdPosition();
            String mainAdPosition = appInfo.getMainAdPosition();
            String adInfo = appInfo.getAdInfo();
            String appName = appInfo.getAppName();
            String downloadUrl = appInfo.getDownloadUrl();
            String icon = appInfo.getIcon();
            String pkgName = appInfo.getPkgName();
            String platform = appInfo.getPlatform();
            String sceneCode = appInfo.getSceneCode();
            String description = appInfo.getDescription();
            long endTime = appInfo.getEndTime();
            long startTime = appInfo.getStartTime();
            boolean click = appInfo.isClick();
            // Four reports run in this order; an exception in one stops the rest and is swallowed.
            reportManager.reportVideoPlayFinished(click);
            reportManager.reportVideoAdInfo(subAdPosition, platform, sceneCode, click, startTime, endTime, pkgName,
                    appName, adInfo, icon, downloadUrl);
            reportManager.reportAdContentCensus(mainAdPosition, subAdPosition, platform, click, pkgName, appName,
                    description);
            reportManager.reportDownloadedApks();
        } catch (Exception e) {
            // 忽略上报异常
        }
    }

    public void reportEventDownloadBegin(Ad ad, int mainPos) {
        ReportManager reportManager = ReportManager.ReportHolder.INSTANCE.reporter;
        // Needs non-empty aid and adid; reports event -991 with aid as the ad id and key
        // adid_mainPos, so adid "12" at mainPos 3 gives key "12_3".
        if (ad != null && ad.getAdid() != null && !ad.getAdid().isEmpty() && ad.getAid() != null
                && !ad.getAid().isEmpty()) {
            reportManager.reportEvent(-991, ad.getAid(), ad.getAdid() + "_" + mainPos);
        } else {
            Logger.log("report", "\u4e0a\u62a5app\u5f00\u59cb\u4e0b\u8f7d\u4e8b\u4ef6\u5931\u8d25.ad is null ");
        }
    }

    public void reportEventDownloadSuccess(Ad ad, int mainPos) {
        ReportManager reportManager = ReportManager.ReportHolder.INSTANCE.reporter;
        // Same checks and key format as reportEventDownloadBegin, with event id -992.
        if (ad != null && ad.getAdid() != null && !ad.getAdid().isEmpty() && ad.getAid() != null
                && !ad.getAid().isEmpty()) {
            reportManager.reportEvent(-992, ad.getAid(), ad.getAdid() + "_" + mainPos);
        } else {
            Logger.log("report", "\u4e0a\u62a5app\u5f00\u59cb\u4e0b\u8f7d\u4e8b\u4ef6\u5931\u8d25.ad is null ");
        }
    }

    public void reportEventDownloadFail(Ad ad, int mainPos) {
        ReportManager reportManager = ReportManager.ReportHolder.INSTANCE.reporter;
        // Same checks and key format as reportEventDownloadBegin, with event id -993.
        if (ad != null && ad.getAdid() != null && !ad.getAdid().isEmpty() && ad.getAid() != null
                && !ad.getAid().isEmpty()) {
            reportManager.reportEvent(-993, ad.getAid(), ad.getAdid() + "_" + mainPos);
        } else {
            Logger.log("report", "\u4e0a\u62a5app\u5f00\u59cb\u4e0b\u8f7d\u4e8b\u4ef6\u5931\u8d25.ad is null ");
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to MpsdkNativeUtils, which holds the permissionListener that init
        // created, so init can continue after the user answers.
        MpsdkNativeUtils.onPermissionResult(requestCode, permissions, grantResults);
    }

    /***
     * 获取本地安装应用列表
     */
    public List<JSONObject> getDownloadedApkInfoList(long startTime, long nowTime) {
        // Only startTime is passed on; nowTime is not used in the lookup.
        return ApkInfoLoader.getDownloadedApkInfoList(HttpClient.getContext(), startTime);
    }

    public void reportDownloadedApkInfo() {
        ReportManager.ReportHolder.INSTANCE.reporter.reportDownloadedApks();
    }

    public void getOpenStatus(String gameId, OnOpenStatusListener onOpenStatusListener) {
        // The second argument is always false from this entry point.
        VerController.VerControllerHolder.INSTANCE.controller.fetchOpenStatus(gameId, false, onOpenStatusListener);
    }

    public String getAlipayAppId() {
        return GameConfig.getConfig() == null ? "" : GameConfig.getConfig().alipayAppId;
    }

    public String getBuglyAppId() {
        return GameConfig.getConfig() == null ? "" : GameConfig.getConfig().buglyAppId;
    }

    public void getVerConfig(OnVerControllerListener onVerControllerListener) {
        // Unlike init, passes null as the first argument and forwards the caller's listener.
        VerController.VerControllerHolder.INSTANCE.controller.fetchVerConfig(null, GameConfig.getGameId(), onVerControllerListener);
    }

    /***
     * 微信授权
     */
    public void authWX(Activity activity, OnAuthListener onAuthListener) {
        WxLoginManager wxLoginManager = WxLoginManager.getInstance();
        // Same route as loginWX, but WxAuthCallback handles the result and reports to the auth
        // listener.
        ChannelManager.getInstance().authorize(PlatformType.WX.code,
                new WxAuthCallback(wxLoginManager, onAuthListener));
    }

    public String getAdTag2() {
        return AccountManager.AccountManagerHolder.INSTANCE.manager.extraCode;
    }

    public String getActReportPFType() {
        return GameConfig.getConfig() == null ? "" : GameConfig.getConfig().actReportPFType;
    }

    public String getActReportPF() {
        return GameConfig.getConfig() == null ? "" : GameConfig.getConfig().actReportPF;
    }

    public String getForceConfigUrl() {
        return GameConfig.getConfig() == null ? "" : GameConfig.getConfig().forceConfigUrl;
    }

    public String getAdTag() {
        return AccountManager.AccountManagerHolder.INSTANCE.manager.adTag;
    }

    public void checkUserRiskLevel(String gameId, String openId, String shuzilmId, OnCheckUserRiskLevelListener onCheckUserRiskLevelListener) {
        // Passes all four arguments unchanged to VerController; the outcome reaches only the
        // listener.
        VerController.VerControllerHolder.INSTANCE.controller.checkUserRiskLevel(gameId, openId, shuzilmId, onCheckUserRiskLevelListener);
    }

    ///////////////////////////////////////////////////////转化接口上报//////////////////////////////////////////////////////////////////

    /**
     * 关卡完成上报接口
     *
     * @param level 关卡
     */
    public void reportTransformLevel(String transformId, String transformChannel, int level) {
        // Unlike the watch-video and active reports, this call does not update the id and channel
        // stored on the reporter.
        TransformReporter.Holder.INSTANCE.instance.reportTransformLevel(transformId, transformChannel, level);
    }

    /**
     * 看视频上报接口
     */
    public void reportTransformWatchVideo(String transformId, String transformChannel, long watchTimes) {
        TransformReporter reporter = TransformReporter.Holder.INSTANCE.instance;
        // Both ids must be non-null; they are saved on the shared reporter before reporting, with
        // fixed arguments -1 and 85.
        if (transformId != null && transformChannel != null) {
            reporter.transformChannel = transformChannel;
            reporter.transformId = transformId;
            reporter.reportWatchVideo(transformId, transformChannel, watchTimes, -1, 85);
        } else {
            Log.d("Report", "report transform watch video params is error");
        }
    }

    /**
     * 活跃场景上报接口
     *
     * @param activeScene 活跃场景，取值 TRANSFORM_ACTIVE_SCENE_START ~ TRANSFORM_ACTIVE_SCENE_VIDEO_END
     */
    public void reportTransformActive(String transformId, String transformChannel, int activeScene, long activeValue) {
        TransformReporter reporter = TransformReporter.Holder.INSTANCE.instance;
        Log.d("Report", "report transform active scene = " + activeScene);
        // Only scenes 1 to 3 are accepted; any other value is logged and nothing is sent.
        if (activeScene >= TRANSFORM_ACTIVE_SCENE_START && activeScene <= TRANSFORM_ACTIVE_SCENE_VIDEO_END) {
            if (transformId != null && transformChannel != null) {
                reporter.transformChannel = transformChannel;
                reporter.transformId = transformId;
                reporter.report(transformId, transformChannel, activeValue, -1, activeScene);
            } else {
                Log.d("Report", "report transform active params is error");
            }
        } else {
            Log.d("Report", "report transform active scene is not exist");
        }
    }

    /**
     * 次日留存上报接口
     */
    public void reportTransformNextDayRetention(String transformId, String transformerAdCode, long todayLoggedAdTag) {
        // Scene stays 6 when the tag is a first-day retention; otherwise day two gives 8, day
        // three gives 9, and a tag matching none of the three also stays 6.
        int scene = 6;
        TransformReporter reporter = TransformReporter.Holder.INSTANCE.instance;
        if (transformId != null && transformerAdCode != null) {
            reporter.transformId = transformId;
            if (!reporter.isRetentionDay1(todayLoggedAdTag)) {
                if (reporter.isRetentionDay2(todayLoggedAdTag)) {
                    scene = 8;
                } else if (reporter.isRetentionDay3(todayLoggedAdTag)) {
                    scene = 9;
                }
            }
            // transformerAdCode fills the channel position in the report, but only transformId is
            // saved on the reporter.
            reporter.report(transformId, transformerAdCode, todayLoggedAdTag, -1, scene);
        } else {
            Log.d("Report", "report transform stay day retention params is error");
        }
    }

    public void loginGuest(OnLoginListener onLoginListener) {
        WxLoginManager wxLoginManager = WxLoginManager.getInstance();
        // Without a listener no request is sent, since the result would have nowhere to go.
        if (onLoginListener == null) {
            Logger.log("login", "onLoginListener\u672a\u8bbe\u7f6e");
            return;
        }
        StringBuffer buffer = new StringBuffer("https://login.example");
        buffer.append("/MiniLogin/data/GetOpenIdApp.action?");
        buffer.append("gameId=").append(GameConfig.getGameId()).append("&");
        buffer.append("unionId=false").append("&");
        buffer.append("sourceType=mpsdk").append("&");
        buffer.append("sourceId=mpsdk").append("&");
        // Only the model value is URL-encoded; every other value is appended as returned, and
        // sourceOpenId is always sent empty.
        buffer.append("model=").append(URLEncoder.encode(Build.MODEL)).append("&");
        buffer.append("openId=").append(AccountManager.AccountManagerHolder.INSTANCE.manager.getOpenId()).append("&");
        buffer.append("imei=").append(DeviceInfo.getImei()).append("&");
        buffer.append("sourceOpenId=").append("&");
        buffer.append("androidId=").append(DeviceInfo.getAndroidId()).append("&");
        buffer.append("oaId=").append(MpsdkNativeUtils.oaid).append("&");
        buffer.append("mac=").append(DeviceInfo.getMac());
        String url = buffer.toString();
        Logger.log("login", "url--" + url);
        // GuestLoginCallback receives the response and reports success or failure to the listener.
        HttpClient.get(url, new GuestLoginCallback(wxLoginManager, onLoginListener));
    }

    public void loginWX(Activity activity, String riskParam, OnLoginListener onLoginListener) {
        WxLoginManager wxLoginManager = WxLoginManager.getInstance();
        // Variant of loginWX that hands riskParam to WxCodeLoginCallback along with the listener;
        // the activity is not passed on.
        ChannelManager.getInstance().authorize(PlatformType.WX.code,
                new WxCodeLoginCallback(wxLoginManager, riskParam, onLoginListener));
    }

    /**
     * Private so instances come only from INSTANCE.
     */
    private MpsdkApi() {

    }

    /**
     * Public holder whose create() builds the single instance that getInstance returns through
     * get().
     */
    public static final Singleton<MpsdkApi> INSTANCE = new Singleton<MpsdkApi>() {
        @Override
        public MpsdkApi create() {
            return new MpsdkApi();
        }
    };
}
