/*
 * Tests the MpsdkApi object from getInstance inside Robolectric, against the local HTTP server
 * that ServerTest provides, checking both returned values and the requests the server records.
 * Most tests call the API, then wait for the asynchronous requests with awaitRequest or the sent
 * helper and compare their query or form maps as strings. The level, status and risk helpers turn
 * callback APIs into blocking calls by polling a one-element holder array with await. Tests that
 * set static state (AdTaskManager, VerController, the default time zone, the mpsdk.server
 * property, server maps) put it back in finally blocks so later tests see it unchanged.
 */
package com.talretia.game.mpsdk.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.report.VerController;

import com.anythink.core.api.ATAdInfo;
import com.bytedance.msdk.adapter.AdHolder;
import com.bytedance.msdk.adapter.RewardAdapter;
import com.bytedance.msdk.api.reward.TTRewardAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.talretia.game.mpsdk.utils.MpsdkNativeUtils;

import java.io.*;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.*;

import mp.sdk.internal.core.util.AdTaskManager;
import mp.sdk.internal.core.util.SpStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import stub.StubServer;
import support.ServerTest;

/** The SDK calls through MpsdkApi against the stand-in server. */
public class MpsdkApiTest extends ServerTest {
    /**
     * Taken from getInstance rather than constructed, so each test works on whatever state that
     * object already holds.
     */
    private final MpsdkApi api = MpsdkApi.getInstance();
    private Activity activity;

    @Before
    public void startApp() {
        // A fresh activity is built through setup before every test and written to the static
        // MpsdkNativeUtils.activity, so SDK code reading that field sees the current test's
        // activity rather than an earlier one.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MpsdkNativeUtils.activity = activity;
    }

    @Test
    public void configGettersGiveTheSettingsFile() throws Exception {
        // Compared as one list string in getter order; the forced config URL is empty, which is
        // why the expected text ends with ", ]".
        assertEquals("[10001, https://game.example/mdqq/index.html, wx5d1f0c3a7b9e2468, 2021000000000001, b1a2c3d4e5,"
                + " mpsdk, 1, ]", Arrays.asList(api.getGameId(), api.getGamePath(), api.getWXAppId(),
                api.getAlipayAppId(), api.getBuglyAppId(), api.getActReportPF(), api.getActReportPFType(),
                api.getForceConfigUrl()).toString());
        JSONObject mp = api.getMpConfigJsonObj();
        assertEquals("1", mp.getString("check_cheating"));
        // certification is itself a JSON string inside the mp config, so it is parsed a second
        // time before position is read.
        assertEquals("1", new JSONObject(mp.getString("certification")).getString("position"));
    }

    @Test
    public void initAsksOnlyForMissingPermissionsAndFinishesAtOnceWhenAllAreGranted() {
        // A one-element array lets the callback lambda change the flag, since captured locals must
        // be effectively final.
        boolean[] done = new boolean[1];
        // READ_PHONE_STATE is granted first, so the request asserted below lists only the
        // permission still missing.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        api.init(activity, new LaunchOptions(), () -> done[0] = true);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals("[android.permission.WRITE_EXTERNAL_STORAGE]", Arrays.toString(request.requestedPermissions));
        // A result under request code 1 leaves the callback unrun, while code 999 runs it even
        // with a denied result of -1, so finishing depends on the request code, not on the grant.
        api.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{0});
        assertFalse(done[0]);
        api.onRequestPermissionsResult(999, request.requestedPermissions, new int[]{-1});
        assertTrue(done[0]);
        // With every permission in MpsdkNativeUtils.permissions granted, init on a new activity
        // requests nothing.
        shadowOf(activity.getApplication()).grantPermissions(MpsdkNativeUtils.permissions);
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        done[0] = false;
        api.init(second, new LaunchOptions(), () -> done[0] = true);
        // Checked straight after init returns, with no await, so the callback must run
        // synchronously when no permission is missing.
        assertTrue(done[0]);
        assertNull(shadowOf(second).getLastRequestedPermission());
    }

    @Test
    public void hasSimCardTracksTheEventReadsTheSimAndLogsOnlyWhenEnabled() {
        // The ANDROID_ID written here comes back as deviceid in the stat request.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid42");
        TelephonyManager tm = activity.getApplicationContext().getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        api.setEnableLog(false);
        // An absent SIM gives false and param3=0; the stat request is sent even with logging off,
        // but nothing is logged under the MPSDK-tracker tag.
        assertFalse(api.hasSimCard("sub 1", "main"));
        assertEquals("{gameid=10001, deviceid=aid42, param1=sub 1, param2=main, param3=0}",
                awaitRequest("/MiniGameLog/log/stat.action").query.toString());
        assertTrue(ShadowLog.getLogsForTag("MPSDK-tracker").isEmpty());
        api.setEnableLog(true);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // With logging on, a ready SIM gives true and tracker log lines appear.
        assertTrue(api.hasSimCard("a", "b"));
        assertFalse(ShadowLog.getLogsForTag("MPSDK-tracker").isEmpty());
    }

    @Test
    public void localDeviceUuidIsKeptAcrossARestart() {
        String uuid = api.getLocalDeviceUUID();
        // Round-tripping through UUID.fromString proves the value is a canonical UUID string.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertEquals(uuid, api.getLocalDeviceUUID());
        // init on a new activity with a null callback acts as the restart; the transform report
        // after it must still carry the first UUID.
        api.init(Robolectric.buildActivity(Activity.class).setup().get(), new LaunchOptions(), null);
        api.reportTransformActive("t", "c", 1, 1);
        assertEquals("{gameId=10001, uuid=" + uuid + ", transformId=t, channel=c, scene=1, value=1}",
                awaitRequest("/MiniGameLog/log/transform.action").query.toString());
    }

    @Test
    public void reportEventsNeedAnOpenIdAndAGameId() throws Exception {
        // Sent before any account is stored, and next with an empty openId; neither may reach the
        // server, because sent below demands exactly two event requests, for ids 7 and 8.
        api.reportEvent(70, "x", "y");
        api.reportEventWithOpenId("", "x", 80, "cb", "k");
        storeAccount("oTest");
        // The space and ampersand in param1 must arrive intact as a single value.
        api.reportEvent(7, "a b&c", "k");
        // The explicit openId oOther replaces the stored account, and an empty param2 is still
        // sent as param2=.
        api.reportEventWithOpenId("oOther", "ad1", 8, "d=1", "");
        assertEquals("{7={gameid=10001, userid=oTest, eventid=7, param1=a b&c, param2=k}, 8={gameid=10001,"
                + " userid=oOther, eventid=8, param1=ad1, param2=, callBackData=d=1}}",
                sent("/MiniGameLog/log/event.action", "eventid", 2).toString());
    }

    @Test
    public void adTaskReportsAppsInstalledInsideItsWindow() throws Exception {
        storeAccount("oTest");
        // An empty task id is answered with 400.
        assertEquals(400, api.queryAdTaskInfo("").getCode());
        long later = System.currentTimeMillis() + 1000;
        // Both packages get the same firstInstallTime one second ahead, yet only the one installed
        // after getAdTaskId is reported, so install time alone does not decide membership.
        install("com.example.old", later);
        String id = api.getAdTaskId();
        // A second call returns the same id.
        assertEquals(id, api.getAdTaskId());
        assertEquals(204, api.queryAdTaskInfo(id).getCode());
        AdTaskManager tasks = AdTaskManager.Holder.INSTANCE.instance;
        // Another task id marked as querying makes the query answer 202; the finally block clears
        // it so the shared manager is not left busy.
        tasks.queryingTaskId = "busy";
        try {
            assertEquals(202, api.queryAdTaskInfo(id).getCode());
        } finally {
            tasks.queryingTaskId = null;
        }
        install("com.example.fresh", later);
        AdTaskInfo info = api.queryAdTaskInfo(id);
        assertEquals(200, info.getCode());
        assertEquals(id, info.getId());
        assertEquals(1, info.getAppList().size());
        // The label comes from install, where substring(12) drops "com.example.", leaving "fresh".
        assertEquals("com.example.fresh/fresh", info.getAppList().get(0).packageName + "/"
                + info.getAppList().get(0).appName);
        assertEquals("{com.example.fresh={gameId=10001, openId=oTest, pkgName=com.example.fresh, convertTime=0}}",
                sent("/MiniGameLog/log/appAdcInfo.action", "pkgName", 1).toString());
        // Once a query has answered 200, the same id gives 404.
        assertEquals(404, api.queryAdTaskInfo(id).getCode());
        // The task id is a millisecond timestamp nine hours in the past, stored under MPADTASK
        // plus that id; it is answered 410 once and 404 afterwards.
        String old = "" + (System.currentTimeMillis() - 9 * 3600000L);
        SpStore.Holder.INSTANCE.instance.putString("MPADTASK" + old, "");
        assertEquals(410, api.queryAdTaskInfo(old).getCode());
        assertEquals(404, api.queryAdTaskInfo(old).getCode());
    }

    @Test
    public void getAdInfoReadsEachKnownAdClass() throws Exception {
        // The six TTRewardVideoAd arguments come back as title, description, appName, pkgName,
        // downloadUrl and icon, as the next assertion shows; for the other classes only the first
        // argument, the title, is checked.
        Object pangle = new TTRewardVideoAd("p", "d", "n", "k", "u", "i");
        Object gdt = new RewardVideoAD("g", null, null, null, null, null);
        Object ks = new KsRewardVideoAd("s", null, null, null, null, null);
        assertEquals("{\"platform\":\"pangle\",\"title\":\"p\",\"description\":\"d\",\"appName\":\"n\","
                + "\"pkgName\":\"k\",\"downloadUrl\":\"u\",\"icon\":\"i\"}", api.getAdInfo(pangle).toString());
        assertEquals("topon:t", info(new ATAdInfo("t", null, null, null, null, null)));
        assertEquals("gdt:g", info(gdt));
        assertEquals("ks:s", info(ks));
        // mobrain wraps a holder in a TTRewardAd with a platform number: 1 yields the pangle ad
        // when it sits in the first slot, 3 yields gdt and 7 yields ks, while a pangle ad only in
        // the second slot, or platform 2, falls back to mobrain with the wrapper's own title m.
        assertEquals("pangle:p", info(mobrain(1, new AdHolder(pangle, gdt))));
        assertEquals("gdt:g", info(mobrain(3, new AdHolder(gdt, ks))));
        assertEquals("ks:s", info(mobrain(7, new AdHolder(null, ks))));
        assertEquals("mobrain:m", info(mobrain(1, new AdHolder(null, pangle))));
        assertEquals("mobrain:m", info(mobrain(2, new AdHolder(pangle, gdt))));
        assertEquals("mobrain:m", info(new TTRewardAd(null, null, "m", null, null, null, null, null)));
        // Objects of no known ad class, and null, give null instead of throwing.
        assertNull(api.getAdInfo("text"));
        assertNull(api.getAdInfo(null));
    }

    @Test
    public void adEventsReachTheServerWithTheAdsIdsAndPositions() throws Exception {
        // aid and adid reappear as link_to_game_id and link_ad_id in the skip and link requests.
        Ad ad = new Ad(new JSONObject("{\"aid\":\"5\",\"adid\":\"12\"}"));
        storeAccount("oTest");
        // Null ads, and an ad without adid, must add nothing to the skip, link and event
        // endpoints, since those are counted exactly below.
        api.reportAppSkipEvent(null, 1);
        api.reportAppClick(null, 1);
        api.reportEventDownloadBegin(new Ad(new JSONObject("{\"aid\":\"6\"}")), 9);
        api.reportEventDownloadFail(null, 9);
        api.reportAdColseEvent(null, null);
        api.reportAppSkipEvent(ad, 3);
        api.reportAppClick(ad, 4);
        api.reportEventDownloadBegin(ad, 2);
        api.reportEventDownloadSuccess(ad, 2);
        api.reportEventDownloadFail(ad, 2);
        AdAppInfo app = new AdAppInfo();
        app.setSubAdPosition("s1");
        app.setMainAdPosition("m1");
        app.setPlatform("gdt");
        app.setPkgName("com.example.game");
        app.setAppName("开心消消乐");
        app.setDescription("三消 游戏");
        app.setClick(true);
        api.reportAdColseEvent(app, null);
        // Shared prefix of the skip and link queries; param1 is the position argument, 3 and 4.
        String ids = "gameId=10001, userid=oTest, link_to_game_id=5, link_ad_id=12, param1=";
        assertEquals("{3={" + ids + "3}}", sent("/MiniGameLog/log/skipEvent.action", "param1", 1).toString());
        assertEquals("{4={" + ids + "4}}", sent("/MiniGameLog/log/linkEvent.action", "param1", 1).toString());
        // The click also records adid 12 in SpStore under MPSDKClickedAds.
        assertEquals("[12]", SpStore.Holder.INSTANCE.instance.get("MPSDKClickedAds", ""));
        Map<String, Map<String, String>> events = sent("/MiniGameLog/log/event.action", "eventid", 3);
        // The three download calls give event ids -991 to -993, keyed as strings in the TreeMap.
        assertEquals("[-991, -992, -993]", events.keySet().toString());
        // For event -992, param1 is the aid and param2 joins adid and position with an underscore:
        // 12 and 2 give 12_2.
        assertEquals("5 12_2", events.get("-992").get("param1") + " " + events.get("-992").get("param2"));
        // Exactly two video-time reports arrive, with clickTime 0 and 1.
        assertEquals("[0, 1]", sent("/VideoTimeReport/data/report.action", "clickTime", 2).keySet().toString());
        Map<String, String> form = awaitRequest("/MiniGameLog/log/appAdcVideo.action").form;
        // The form sends subAdPosition as adPosition, platform as channel and click true as 1.
        assertEquals("s1 gdt com.example.game 1", form.get("adPosition") + " " + form.get("channel") + " "
                + form.get("pkgName") + " " + form.get("click"));
        Map<String, String> census = awaitRequest("/MiniGameLog/log/adContentCensus.action").query;
        // Both positions, and the Chinese name and description with their space, must reach the
        // census query unchanged.
        assertEquals("m1 s1 gdt com.example.game 开心消消乐 三消 游戏 1", census.get("mainid") + " " + census.get("subid")
                + " " + census.get("platform") + " " + census.get("packagename") + " " + census.get("appname") + " "
                + census.get("desc") + " " + census.get("isclickad"));
    }

    @Test
    public void downloadedApksAreListedAndReportedOncePerPackage() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs is needed because the public Downloads folder may not exist in Robolectric's file
        // system.
        dir.mkdirs();
        long since = System.currentTimeMillis() - 60000;
        String fresh = apk(dir, "Arena Heroes (1).apk", "com.example.fresh", since + 1000);
        apk(dir, "old.apk", "com.example.old", since - 60000);
        apk(dir, "notes.txt", "com.example.txt", since + 1000);
        apk(dir, "broken.apk", null, since + 1000);
        // Window is the last minute: old.apk is dated before it, notes.txt is not an .apk, and
        // broken.apk has no archive info, so only the first file is listed, its path with spaces
        // and parentheses kept.
        List<JSONObject> list = api.getDownloadedApkInfoList(since, System.currentTimeMillis());
        assertEquals(1, list.size());
        assertEquals("com.example.fresh " + fresh, list.get(0).get("packagename") + " " + list.get(0).get("path"));
        storeAccount("oTest");
        // The report also includes com.example.old, dated before since, but still leaves out the
        // .txt and broken files, since exactly two requests arrive.
        api.reportDownloadedApkInfo();
        Map<String, Map<String, String>> sent = sent("/MiniGameLog/log/appAdcDownInfo.action", "pkgName", 2);
        assertEquals("[com.example.fresh, com.example.old]", sent.keySet().toString());
        assertEquals("{gameId=10001, userId=oTest, pkgName=com.example.fresh, location=" + fresh + "}",
                sent.get("com.example.fresh").toString());
    }

    @Test
    public void verConfigLevelFollowsTheOpenConfigTheCheckAndTheHour() {
        // Saved because level changes the default zone; the finally block restores it along with
        // the server maps.
        TimeZone zone = TimeZone.getDefault();
        try {
            server.gameOpen.put("10001", "{\"status\":\"0\",\"time7-19\":\"0\"}");
            // status 0 gives level 0, and the getIp request carries only the gameId.
            assertEquals(0, level(12));
            assertEquals("{gameId=10001}", awaitRequest("/MiniGame/data/getIp.action").query.toString());
            server.gameOpen.put("10001", "{\"status\":\"1\",\"time7-19\":\"0\"}");
            assertEquals(1, level(12));
            // With status 1 and time7-19 set to 0, noon gives 1 and one in the morning gives 2.
            assertEquals(2, level(1));
            server.gameCheck.put("10001", "0");
            // A check value of 0 forces level 0 even though status is 1.
            assertEquals(0, level(12));
            server.gameCheck.clear();
            server.gameOpen.clear();
            // With neither map set, noon gives 2, whereas an explicit null open config below gives
            // 0.
            assertEquals(2, level(12));
            server.gameOpen.put("10001", null);
            assertEquals(0, level(12));
        } finally {
            TimeZone.setDefault(zone);
            server.gameOpen.clear();
            server.gameCheck.clear();
        }
    }

    @Test
    public void openStatusAsksTheSwitchAndKeepsTheAnswerForAMinute() throws Exception {
        // These statics hold the cached answer and fetch time; clearing them keeps an earlier
        // test's result from being returned here.
        VerController.lastOpenStatus = "";
        VerController.lastFetchTime = 0;
        VerController.forceFetch = false;
        VerController.lastConcretenessResult = "";
        storeAccount("oTest");
        // An empty openId gives status 0 and no JSON.
        assertEquals("0|null", status(""));
        VerController.VerControllerHolder.INSTANCE.controller.fetchOpenStatus("", true, (s, json) -> { });
        assertEquals("1|{\"totalResult\":\"1\",\"msg\":\"open\",\"concretenessResult\":\"0\"}", status("oA"));
        assertEquals("{gameId=10001, openId=oA}",
                awaitRequest("/MiniUserSwitchTagApp/data/requestShieldingResult/v1").query.toString());
        server.blockedUsers.add("oA");
        try {
            assertTrue(status("oA").startsWith("1|"));
            // The cached 1 is still returned after blocking until lastFetchTime is moved back
            // 60001 ms, just past one minute.
            VerController.lastFetchTime -= 60001;
            assertEquals("0|{\"totalResult\":\"0\",\"msg\":\"blocked user\",\"concretenessResult\":\"1\"}",
                    status("oA"));
        } finally {
            server.blockedUsers.remove("oA");
        }
        VerController.lastFetchTime -= 60001;
        // Pointing the server base at a wrong path makes the switch request fail, giving 0|null;
        // the finally block restores the base.
        System.setProperty("mpsdk.server", server.baseUrl() + "/MiniGameLog");
        try {
            assertEquals("0|null", status("oA"));
        } finally {
            System.setProperty("mpsdk.server", server.baseUrl());
        }
        // Exactly two events arrive, with param1 values 0_1 and 1_0.
        assertEquals("[0_1, 1_0]", sent("/MiniGameLog/log/event.action", "param1", 2).keySet().toString());
    }

    @Test
    public void userRiskLevelComesFromTheCheck() {
        // An empty gameId or a null did gives an empty code and true.
        assertEquals("|true", risk("", "oA", "d1"));
        assertEquals("|true", risk("10001", "oA", null));
        assertEquals("0|true", risk("10001", "oA", "d1"));
        // The check request also carries the app's package name and version 1.0.
        assertEquals("{gameId=10001, openId=oA, did=d1, pkg=" + activity.getPackageName() + ", version=1.0}",
                awaitRequest("/MiniAliYunUserCheck/data/digitalAlliance/check/v1").query.toString());
        server.riskyDevices.add("d2");
        try {
            // A risky device still gets code 0 but false.
            assertEquals("0|false", risk("10001", "oA", "d2"));
        } finally {
            server.riskyDevices.remove("d2");
        }
    }

    @Test
    public void transformReportsCarryTheirSceneAndBadArgumentsAreOnlyLogged() {
        // Each of these five calls has a null transformId or channel, or active scene 4; none may
        // send, since exactly seven transform requests are counted below.
        api.reportTransformLevel(null, "ch", 70);
        api.reportTransformWatchVideo("t1", null, 71);
        api.reportTransformActive("t1", "ch", 4, 72);
        api.reportTransformActive(null, "ch", 1, 73);
        api.reportTransformNextDayRetention("t1", null, 74);
        api.reportTransformLevel("t1", "ch", 5);
        api.reportTransformWatchVideo("t1", "ch", 3);
        api.reportTransformActive("t1", "ch", 2, 7);
        // Value mapped to expected scene: level 5 gives scene 4, watch video 3 gives 85, active 7
        // keeps its own scene 2.
        Map<String, String> expected = map("5", "4", "3", "85", "7", "2");
        int[] days = {1, 2, 3, 5};
        // Retention dated 1, 2, 3 and 5 days back gives scene 6, 8, 9 and 6 again.
        String[] scenes = {"6", "8", "9", "6"};
        for (int i = 0; i < days.length; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, -days[i]);
            api.reportTransformNextDayRetention("t1", "ch", day.getTimeInMillis());
            expected.put("" + day.getTimeInMillis(), scenes[i]);
        }
        Map<String, String> got = new HashMap<>();
        // Each request is reduced to transformId, channel and scene, keyed by its value.
        for (Map<String, String> q : sent("/MiniGameLog/log/transform.action", "value", 7).values()) {
            got.put(q.get("value"), q.get("transformId") + q.get("channel") + q.get("scene"));
        }
        for (Map.Entry<String, String> e : expected.entrySet()) {
            // Prefixes the expected scenes so both maps share the t1ch-plus-scene form.
            e.setValue("t1ch" + e.getValue());
        }
        assertEquals(expected, got);
    }

    /** Waits for n requests to the path, checks there are no more, and gives their queries by the value of key. */
    private static Map<String, Map<String, String>> sent(String path, String key, int n) {
        // A TreeMap sorts keys, so toString comparisons have a fixed order; a second request with
        // the same key value overwrites the first but is still counted.
        Map<String, Map<String, String>> out = new TreeMap<>();
        int[] count = new int[1];
        await(() -> {
            // Each poll scans the full request list again, so the map and count are reset to avoid
            // counting twice.
            out.clear();
            count[0] = 0;
            for (StubServer.Request r : server.requests()) {
                if (r.path.equals(path)) {
                    out.put(r.query.get(key), r.query);
                    count[0]++;
                }
            }
            return count[0] >= n;
        });
        // await stops at n or more; this exact check fails if extra requests have already arrived.
        assertEquals(n, count[0]);
        return out;
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        // Arguments alternate key and value and must come in pairs, or kv[i + 1] is out of bounds.
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private void install(String pkg, long time) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.firstInstallTime = time;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        // substring(12) strips the 12-character "com.example." prefix, so com.example.fresh gets
        // the label fresh.
        pi.applicationInfo.nonLocalizedLabel = pkg.substring(12);
        shadowOf(activity.getPackageManager()).installPackage(pi);
    }

    private String apk(File dir, String name, String pkg, long time) throws IOException {
        File file = new File(dir, name);
        // Creates an empty file; only its name, modified time and registered archive info matter.
        new FileOutputStream(file).close();
        file.setLastModified(time);
        // With a null pkg no archive info is registered, so the file cannot be parsed as a
        // package.
        if (pkg != null) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = pkg;
            shadowOf(activity.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), pi);
        }
        return file.getAbsolutePath();
    }

    private String info(Object ad) {
        JSONObject json = api.getAdInfo(ad);
        // Throws if getAdInfo gives null, so it is used only with recognised ads.
        return json.optString("platform") + ":" + json.optString("title");
    }

    private static TTRewardAd mobrain(int platform, AdHolder holder) {
        // The platform number and holder go into the wrapper through RewardAdapter, and the
        // wrapper's own title is m.
        return new TTRewardAd(platform, new RewardAdapter(holder), "m", null, null, null, null, null);
    }

    /** The level getVerConfig gives at the local hour, set through the default time zone. */
    private int level(int hour) {
        int utc = LocalTime.now(ZoneOffset.UTC).getHour();
        // Offset puts the wanted hour on the local clock, in range -12 to +11: for hour 12 at 3
        // UTC, (9 + 36) % 24 - 12 = 9, giving UTC+9; for hour 1 at 20 UTC, (-19 + 36) % 24 - 12 =
        // 5, giving UTC+5.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(((hour - utc) % 24 + 36) % 24 - 12)));
        // Clears the cached flag so getVerConfig asks the server again.
        VerController.setConfigCached(VerController.VerControllerHolder.INSTANCE.controller, false);
        VerConfig[] got = new VerConfig[1];
        api.getVerConfig(c -> got[0] = c);
        await(() -> got[0] != null);
        return got[0].getLevel();
    }

    private String status(String openId) {
        String[] got = new String[2];
        api.getOpenStatus(openId, (s, json) -> {
            got[0] = s;
            got[1] = json;
        });
        await(() -> got[0] != null);
        // A null JSON shows as "null" through string concatenation.
        return got[0] + "|" + got[1];
    }

    private String risk(String gameId, String openId, String did) {
        String[] got = new String[1];
        // The callback result is joined as code|ok, so a null code gives "null|...".
        api.checkUserRiskLevel(gameId, openId, did, (code, ok) -> got[0] = code + "|" + ok);
        await(() -> got[0] != null);
        return got[0];
    }
}
