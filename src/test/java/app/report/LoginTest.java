package app.report;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import com.qqxc.mdqq.wxapi.WXEntryActivity;
import com.talretia.game.mpsdk.base.*;
import com.talretia.game.mpsdk.utils.MpsdkNativeUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.*;
import mp.sdk.internal.core.channel.ChannelManager;
import mp.sdk.internal.core.channel.model.PlatformType;
import mp.sdk.internal.core.util.SpStore;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import support.ServerTest;

/** Issue 5: SDK logins, account queries and ad lists through MpsdkApi against the stand-in server. */
public class LoginTest extends ServerTest {
    static final String WX = "/MiniLogin/data/GetWxOPlatId2.action", CHECK = "/user/check/MiniVideoTag/data/requestTag/v1",
            TAG = "/MiniVideoTag/data/requestTag/v1", AD = "/MiniGameAd/data/getAdList.action";
    final List<String> ev = new ArrayList<>();
    final MpsdkApi api = MpsdkApi.getInstance();
    final SpStore sp = SpStore.Holder.INSTANCE.instance;
    final AccountManager am = AccountManager.AccountManagerHolder.INSTANCE.manager;
    Activity act;
    Account acc;
    List<Ad> ads;
    String[] auth;

    final L l = new L();

    class L implements OnLoginListener, OnAuthListener, OnGetAdListListener, OnGetIconAdListener {
        public void onSuccess(Account a) {
            acc = a;
            ev.add("ok");
        }

        public void onError(String c, String m) {
            ev.add("err " + c);
        }

        public void onGetUserInfo(String n, String h) {
            ev.add(n + " " + h);
        }

        public void onSuccess(String o, String a, String r) {
            auth = new String[]{o, a, r};
            ev.add("auth");
        }

        public void onGetUserInfo(String n, String h, String raw) {
            ev.add(n + " " + h);
        }

        public void onSuccess(List<Ad> a) {
            ads = a;
        }
    }

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        MpsdkNativeUtils.activity = act;
        sp.get("", 0);
        ChannelManager.getInstance().getChannel(PlatformType.WX).init(act, "wx5d1f0c3a7b9e2468");
    }

    void installWx() throws Exception {
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.tencent.mm";
        pi.signatures = new Signature[]{new Signature((String) f.get(null))};
        shadowOf(act.getPackageManager()).installPackage(pi);
    }

    void wx(String code) {
        SendAuth.Resp r = new SendAuth.Resp();
        r.code = code;
        r.transaction = "sdk";
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(r);
    }

    String login(String code, String risk) {
        ev.clear();
        if (risk == null) {
            api.loginWX(act, l);
        } else {
            api.loginWX(act, risk, l);
        }
        wx(code);
        await(() -> ev.size() == 2);
        return acc.getOpenId();
    }

    String info(String id) {
        return "玩家" + id.substring(id.length() - 4) + " " + server.baseUrl() + "/avatar/" + id + ".png";
    }

    @Test
    public void loginWXLogsInWithTheWeChatCodeAndReportsLater() throws Exception {
        installWx();
        File dl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dl.mkdirs();
        Files.copy(new File("target/resources.ap_").toPath(), new File(dl, "a.apk").toPath());
        api.loginWX(act, l);
        assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getComponent().getPackageName());
        String code = "code-a" + System.nanoTime();
        wx(code);
        Map<String, String> q = awaitRequest(WX).query;
        assertEquals(Arrays.asList("10001", code), Arrays.asList(q.get("gameId"), q.get("code")));
        await(() -> ev.size() == 2);
        String id = api.getAccount().getOpenId();
        assertEquals(Arrays.asList("ok", info(id)), ev);
        assertEquals(id, acc.getOpenId());
        assertEquals("10001", awaitRequest(CHECK).query.get("gameid"));
        assertEquals(id, awaitRequest(TAG).query.get("openId"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertFalse(ShadowLog.getLogsForTag("MPSDK-report").stream().anyMatch(e -> e.msg.contains("appAdcDownInfo")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        q = awaitRequest("/MiniGameLog/log/appAdcDownInfo.action").query;
        assertEquals(id, q.get("userId"));
        assertEquals("com.qqxc.mdqq", q.get("pkgName"));
    }

    @Test
    public void loginWXWithoutWeChatOrChannelFails() {
        api.loginWX(act, l);
        ChannelManager.getInstance().getChannel(PlatformType.WX).init(act, "");
        api.loginWX(act, "did", l);
        assertEquals(Arrays.asList("err C404", "err C403"), ev);
    }

    @Test
    public void loginWXWithRiskParamAsksTheRiskCheck() throws Exception {
        installWx();
        server.riskyDevices.add("did-bad");
        try {
            String id = login("code-r" + System.nanoTime(), "did-ok");
            assertTrue(ev.contains("ok"));
            Map<String, String> q = awaitRequest("/MiniAliYunUserCheck/data/digitalAlliance/check/v1").query;
            assertEquals(Arrays.asList(id, "did-ok", "com.qqxc.mdqq"), Arrays.asList(q.get("openId"), q.get("did"), q.get("pkg")));
            login("code-r" + System.nanoTime(), "did-bad");
            assertTrue(ev.contains("err C400"));
        } finally {
            server.riskyDevices.clear();
        }
    }

    @Test
    public void authWXGivesTokensAndUserInfo() throws Exception {
        installWx();
        api.authWX(act, l);
        wx("code-t");
        assertEquals("code-t", awaitRequest("/MiniLogin/data/GetWxAccessToken.action").query.get("code"));
        await(() -> ev.size() == 2);
        Map<String, String> q = server.last("/sns/userinfo").query;
        assertEquals(Arrays.asList(q.get("openid"), q.get("access_token")), Arrays.asList(auth[0], auth[1]));
        assertTrue(auth[2].startsWith("rt_"));
        assertEquals(Arrays.asList("auth", info(auth[0])), ev);
    }

    @Test
    public void loginGuestStoresTheAccountOnlyWithAListener() {
        Settings.Secure.putString(act.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-g");
        api.loginGuest(null);
        api.loginGuest(l);
        await(() -> ev.contains("ok"));
        assertEquals(1, server.requests().stream().filter(r -> r.path.equals("/MiniLogin/data/GetOpenIdApp.action")).count());
        Map<String, String> q = server.last("/MiniLogin/data/GetOpenIdApp.action").query;
        assertEquals(Arrays.asList("10001", "aid-g"), Arrays.asList(q.get("gameId"), q.get("androidId")));
        assertEquals(acc.getOpenId(), api.getAccount().getOpenId());
    }

    @Test
    public void accountQueriesFollowTheLoginsAndAdTag() throws Exception {
        installWx();
        am.adTag = am.extraCode = "";
        String code = "code-n" + System.nanoTime(), id = login(code, null);
        assertTrue(api.isNewUser());
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"))));
        await(() -> api.getAdTag2().equals("B" + md5.substring(0, 6)));
        assertEquals("A0", api.getAdTag());
        assertEquals(id, login(code, null));
        assertEquals(id, api.getAccount().getOpenId());
        assertFalse(api.isNewUser());
    }

    @Test
    public void adListsGiveTheServersAdsOfEachType() {
        String[] types = {"esa", "excitation", "mp_banner", "suggest"};
        Runnable[] calls = {() -> api.getESADList(true, 2, 0, l), () -> api.getExcitationList(true, 2, 0, l),
                () -> api.getBannerInfoList(true, 2, 0, l), () -> api.getSuggestList(true, 2, 0, l)};
        for (int i = 0; i < 4; i++) {
            ads = null;
            calls[i].run();
            await(() -> ads != null);
            Map<String, String> q = server.last(AD).query;
            assertEquals(Arrays.asList(types[i], "2"), Arrays.asList(q.get("type"), q.get("num")));
            assertEquals(Arrays.asList("200" + i + "1", "200" + i + "2"), Arrays.asList(ads.get(0).getAid(), ads.get(1).getAid()));
            assertEquals(2, ads.size());
        }
        ads = null;
        api.getSuggestList(true, 3, 0, l);
        await(() -> ads != null && ads.size() == 3);
        ads = null;
        int n = server.requests().size();
        api.getSuggestList(false, 1, 0, l);
        await(() -> ads != null);
        assertEquals(Arrays.asList(1, n), Arrays.asList(ads.size(), server.requests().size()));
        System.setProperty("mpsdk.server", server.baseUrl() + "/none");
        try {
            api.getESADList(true, 2, 0, l);
            await(() -> ev.contains("err C400"));
        } finally {
            System.setProperty("mpsdk.server", server.baseUrl());
        }
    }

    @Test
    public void recommendInfoGivesTheIconAds() {
        api.getRecommendInfo(0, l);
        await(() -> ads != null);
        assertEquals("10001", server.last("/MiniGameAd/data/getIconAdList.action").query.get("gameId"));
        assertEquals(Arrays.asList("20041", "20042"), Arrays.asList(ads.get(0).getAid(), ads.get(1).getAid()));
        assertEquals(2, ads.size());
    }

    @Test
    public void loginResponseWithoutOpenIdIsAnError() {
        WxLoginManager.handleLoginResponse(WxLoginManager.getInstance(), null, null, l);
        WxLoginManager.handleLoginResponse(WxLoginManager.getInstance(), "{\"error\":1}", null, l);
        assertEquals(Arrays.asList("err ", "err "), ev);
        assertNull(sp.getAccount());
    }

    int checks(String attr, int cached) {
        sp.setAdUserType(cached);
        WxLoginManager.handleLoginResponse(WxLoginManager.getInstance(), "{\"openid\":\"oA\",\"userAttr\":\"" + attr + "\"}", null, l);
        return (int) ShadowLog.getLogsForTag("MPSDK-account").stream().filter(e -> e.msg.contains("checkExternalAdUser-url")).count();
    }

    @Test
    public void adUserCheckIsSkippedWhenCachedOrKnownFromUserAttr() {
        Settings.Secure.putString(act.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-u");
        server.adUsers.add("aid-u");
        try {
            assertEquals(Arrays.asList(0, 0, 0, 0, 1), Arrays.asList(checks("", 1), checks("", 2), checks("2", 0), checks("3", 0), checks("1", 0)));
            assertEquals("aid-u", awaitRequest(CHECK).query.get("androidid"));
            await(() -> Integer.valueOf(1).equals(sp.get("MPSDKCheckExternalAdUser", 0)));
        } finally {
            server.adUsers.clear();
        }
    }
}
