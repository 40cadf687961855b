/*
 * Robolectric tests that drive the SDK's public API through its WeChat and guest logins, account
 * queries, ad lists and icon ads. They check the requests the test server records and what the
 * listeners hear. Each test starts a fresh activity, binds the SDK store and sets up the WeChat
 * channel, then waits on background answers with await and awaitRequest. A single Listener
 * implements every callback interface, writing results into shared fields and appending each event
 * to heard, so tests can compare whole sequences.
 */
package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.talretia.game.mpsdk.base.Account;
import com.talretia.game.mpsdk.base.Ad;
import com.talretia.game.mpsdk.base.MpsdkApi;
import com.talretia.game.mpsdk.base.OnAuthListener;
import com.talretia.game.mpsdk.base.OnGetAdListListener;
import com.talretia.game.mpsdk.base.OnGetIconAdListener;
import com.talretia.game.mpsdk.base.OnLoginListener;
import com.talretia.game.mpsdk.utils.MpsdkNativeUtils;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import mp.sdk.internal.core.channel.ChannelManager;
import mp.sdk.internal.core.channel.model.PlatformType;
import mp.sdk.internal.core.util.SpStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import support.ServerTest;

/**
 * The SDK's logins (loginWX in both forms, authWX, loginGuest), its account queries, ad lists and icon ads through
 * MpsdkApi against the stand-in server.
 */
public class LoginTest extends ServerTest {
    private static final String WX_LOGIN = "/MiniLogin/data/GetWxOPlatId2.action";
    private static final String AD_USER_CHECK = "/user/check/MiniVideoTag/data/requestTag/v1";
    private static final String AD_TAG = "/MiniVideoTag/data/requestTag/v1";
    private static final String AD_LIST = "/MiniGameAd/data/getAdList.action";
    private static final String GUEST_LOGIN = "/MiniLogin/data/GetOpenIdApp.action";

    private final MpsdkApi api = MpsdkApi.getInstance();
    /**
     * The same singleton the SDK writes to, so tests can read and set its entries directly.
     */
    private final SpStore store = SpStore.Holder.INSTANCE.instance;
    private final List<String> heard = new ArrayList<>();
    private final Listener listener = new Listener();
    private Activity activity;
    private Account account;
    private List<Ad> ads;
    private String[] tokens;

    /** Every listener of these calls: what it hears goes to heard, in order. */
    private class Listener implements OnLoginListener, OnAuthListener, OnGetAdListListener, OnGetIconAdListener {
        @Override
        public void onSuccess(Account loggedIn) {
            // Keeps the account so tests can compare it with api.getAccount().
            account = loggedIn;
            heard.add("ok");
        }

        @Override
        public void onError(String code, String msg) {
            // Only the code is kept, so an error with an empty code is heard as "err " with a
            // trailing space.
            heard.add("err " + code);
        }

        @Override
        public void onGetUserInfo(String nickname, String headImgUrl) {
            heard.add(nickname + " " + headImgUrl);
        }

        @Override
        public void onSuccess(String openId, String accessToken, String refreshToken) {
            // Keeps openid, access token and refresh token in that order;
            // authWXGivesTokensAndUserInfo reads them by index.
            tokens = new String[]{openId, accessToken, refreshToken};
            heard.add("auth");
        }

        @Override
        public void onGetUserInfo(String nickname, String headImgUrl, String raw) {
            heard.add(nickname + " " + headImgUrl);
        }

        @Override
        public void onSuccess(List<Ad> list) {
            // Ad lists and icon ads both land here; tests reset ads to null and wait for it to be
            // set again.
            ads = list;
        }
    }

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MpsdkNativeUtils.activity = activity;
        // binds the store to this app, as init does in the app before a login writes the store's editor
        store.get("", 0);
        // Sets up the WeChat channel with a non-empty app id; loginWXWithoutWeChatOrChannelFails
        // inits it again with an empty id to get C403.
        ChannelManager.getInstance().getChannel(PlatformType.WX).init(activity, "wx5d1f0c3a7b9e2468");
    }

    @Test
    public void loginWXLogsInWithTheWeChatCodeAndReportsLater() throws Exception {
        installWeChat(activity, 0);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // An apk placed in Downloads gives the later download report a package to send, and the
        // test expects com.qqxc.mdqq as its pkgName.
        Files.copy(new File("target/resources.ap_").toPath(), new File(downloads, "a.apk").toPath());
        api.loginWX(activity, listener);
        // The login first opens the WeChat app, which is recorded as the next started activity.
        assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getComponent().getPackageName());
        String code = "code-a" + System.nanoTime();
        // Delivers WeChat's reply with the code, which the SDK then sends to the login endpoint
        // with the game id.
        answerWeChat("sdk", code, 0);
        Map<String, String> query = awaitRequest(WX_LOGIN).query;
        assertEquals(Arrays.asList("10001", code), Arrays.asList(query.get("gameId"), query.get("code")));
        // Two events: the login success, then the user info.
        await(() -> heard.size() == 2);
        String openId = api.getAccount().getOpenId();
        assertEquals(Arrays.asList("ok", userInfo(openId)), heard);
        assertEquals(openId, account.getOpenId());
        assertEquals("10001", awaitRequest(AD_USER_CHECK).query.get("gameid"));
        assertEquals(openId, awaitRequest(AD_TAG).query.get("openId"));
        // The token shape checked by loggedTokens must not appear in the login log.
        assertFalse(loggedTokens());
        // The download report waits on the main looper: after 9900 ms nothing is logged, and the
        // further 100 ms, reaching 10000 ms, releases it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertFalse(ShadowLog.getLogsForTag("MPSDK-report").stream().anyMatch(e -> e.msg.contains("appAdcDownInfo")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        query = awaitRequest("/MiniGameLog/log/appAdcDownInfo.action").query;
        assertEquals(openId, query.get("userId"));
        assertEquals("com.qqxc.mdqq", query.get("pkgName"));
    }

    @Test
    public void loginWXWithoutWeChatOrChannelFails() {
        api.loginWX(activity, listener);
        // The first call fails with C404 because WeChat is not installed; after init with an empty
        // app id, the second call fails with C403, so the app id is checked before the install.
        ChannelManager.getInstance().getChannel(PlatformType.WX).init(activity, "");
        api.loginWX(activity, "did", listener);
        assertEquals(Arrays.asList("err C404", "err C403"), heard);
    }

    @Test
    public void loginWXWithRiskParamAsksTheRiskCheck() throws Exception {
        installWeChat(activity, 0);
        // The server flags did-bad as risky; the finally block empties the list so other tests
        // start without it.
        server.riskyDevices.add("did-bad");
        try {
            String openId = loginWX("code-r" + System.nanoTime(), "did-ok");
            assertTrue(heard.contains("ok"));
            // A login with a risk parameter also sends that parameter, the openid and the package
            // name to the risk check.
            Map<String, String> query = awaitRequest("/MiniAliYunUserCheck/data/digitalAlliance/check/v1").query;
            assertEquals(Arrays.asList(openId, "did-ok", "com.qqxc.mdqq"),
                    Arrays.asList(query.get("openId"), query.get("did"), query.get("pkg")));
            loginWX("code-r" + System.nanoTime(), "did-bad");
            // A device the server marks as risky turns the login into C400.
            assertTrue(heard.contains("err C400"));
        } finally {
            server.riskyDevices.clear();
        }
    }

    @Test
    public void authWXGivesTokensAndUserInfo() throws Exception {
        installWeChat(activity, 0);
        api.authWX(activity, listener);
        answerWeChat("sdk", "code-t", 0);
        assertEquals("code-t", awaitRequest("/MiniLogin/data/GetWxAccessToken.action").query.get("code"));
        await(() -> heard.size() == 2);
        // The SDK fetched the user info with the openid and access token that it then gave the
        // listener.
        Map<String, String> query = server.last("/sns/userinfo").query;
        assertEquals(Arrays.asList(query.get("openid"), query.get("access_token")), Arrays.asList(tokens[0], tokens[1]));
        // Refresh tokens from the server start with rt_.
        assertTrue(tokens[2].startsWith("rt_"));
        assertEquals(Arrays.asList("auth", userInfo(tokens[0])), heard);
        assertFalse(loggedTokens());
    }

    @Test
    public void loginGuestStoresTheAccountOnlyWithAListener() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-g");
        // With a null listener no guest login request is sent, so only the second call counts.
        api.loginGuest(null);
        api.loginGuest(listener);
        await(() -> heard.contains("ok"));
        assertEquals(1, server.requests().stream().filter(r -> r.path.equals(GUEST_LOGIN)).count());
        Map<String, String> query = server.last(GUEST_LOGIN).query;
        // The Android id set above goes out as androidId.
        assertEquals(Arrays.asList("10001", "aid-g"), Arrays.asList(query.get("gameId"), query.get("androidId")));
        assertEquals(account.getOpenId(), api.getAccount().getOpenId());
    }

    @Test
    public void accountQueriesFollowTheLoginsAndAdTag() throws Exception {
        installWeChat(activity, 0);
        AccountManager manager = AccountManager.AccountManagerHolder.INSTANCE.manager;
        // Both fields are cleared before the login, so the tags checked below are the ones set
        // after it.
        manager.adTag = "";
        manager.extraCode = "";
        String code = "code-n" + System.nanoTime();
        String openId = loginWX(code, null);
        assertTrue(api.isNewUser());
        // %032x left-pads the MD5 with zeros to 32 hex digits, and the expected adTag2 is B
        // followed by the first six of them, for example B0a1b2c when the digest starts with
        // 0a1b2c.
        String md5 = String.format("%032x",
                new BigInteger(1, MessageDigest.getInstance("MD5").digest(openId.getBytes("UTF-8"))));
        await(() -> api.getAdTag2().equals("B" + md5.substring(0, 6)));
        assertEquals("A0", api.getAdTag());
        // Logging in again with the same code yields the same openid, after which the user no
        // longer counts as new.
        assertEquals(openId, loginWX(code, null));
        assertEquals(openId, api.getAccount().getOpenId());
        assertFalse(api.isNewUser());
    }

    @Test
    public void adListsGiveTheServersAdsOfEachType() {
        String[] types = {"esa", "excitation", "mp_banner", "suggest"};
        Runnable[] calls = {() -> api.getESADList(true, 2, 0, listener),
                () -> api.getExcitationList(true, 2, 0, listener), () -> api.getBannerInfoList(true, 2, 0, listener),
                () -> api.getSuggestList(true, 2, 0, listener)};
        // Each type i answers aids 200i1 and 200i2, so esa gives 20001 and 20002, and suggest
        // gives 20031 and 20032.
        for (int i = 0; i < types.length; i++) {
            ads = null;
            calls[i].run();
            await(() -> ads != null);
            Map<String, String> query = server.last(AD_LIST).query;
            assertEquals(Arrays.asList(types[i], "2"), Arrays.asList(query.get("type"), query.get("num")));
            assertEquals(Arrays.asList("200" + i + "1", "200" + i + "2"),
                    Arrays.asList(ads.get(0).getAid(), ads.get(1).getAid()));
            assertEquals(2, ads.size());
        }
        ads = null;
        // Asking for 0 suggest ads yields 3.
        api.getSuggestList(true, 0, 0, listener);
        await(() -> ads != null);
        assertEquals(3, ads.size());
        ads = null;
        int requests = server.requests().size();
        // With the first argument false, one ad comes back and no request is added.
        api.getSuggestList(false, 1, 0, listener);
        await(() -> ads != null);
        assertEquals(Arrays.asList(1, requests), Arrays.asList(ads.size(), server.requests().size()));
        // Pointing the server property at a missing path makes the list request fail with C400;
        // the finally block restores it.
        System.setProperty("mpsdk.server", server.baseUrl() + "/none");
        try {
            api.getESADList(true, 2, 0, listener);
            await(() -> heard.contains("err C400"));
        } finally {
            System.setProperty("mpsdk.server", server.baseUrl());
        }
    }

    @Test
    public void recommendInfoGivesTheIconAds() {
        api.getRecommendInfo(0, listener);
        await(() -> ads != null);
        assertEquals("10001", server.last("/MiniGameAd/data/getIconAdList.action").query.get("gameId"));
        // Icon ads follow the same aid pattern, with 4 in the third place.
        assertEquals(Arrays.asList("20041", "20042"), Arrays.asList(ads.get(0).getAid(), ads.get(1).getAid()));
        assertEquals(2, ads.size());
    }

    @Test
    public void loginOrTokenResponseWithoutOpenIdIsAnError() {
        // A null body, a body without openid and a token answer with errcode each give an error
        // with an empty code, and no account is stored.
        WxLoginManager.handleLoginResponse(WxLoginManager.getInstance(), null, null, listener);
        WxLoginManager.handleLoginResponse(WxLoginManager.getInstance(), "{\"error\":1}", null, listener);
        new AccessTokenCallback(WxLoginManager.getInstance(), listener).onSuccess("{\"errcode\":40029}");
        assertEquals(Arrays.asList("err ", "err ", "err "), heard);
        assertNull(store.getAccount());
    }

    @Test
    public void adUserCheckIsSkippedWhenCachedOrKnownFromUserAttr() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-u");
        server.adUsers.add("aid-u");
        try {
            // Cached types 1 and 2, or userAttr 2 or 3, each skip the check; only userAttr 1 with
            // type 0 cached sends one.
            assertEquals(Arrays.asList(0, 0, 0, 0, 1), Arrays.asList(adUserChecks("", 1), adUserChecks("", 2),
                    adUserChecks("2", 0), adUserChecks("3", 0), adUserChecks("1", 0)));
            assertEquals("aid-u", awaitRequest(AD_USER_CHECK).query.get("androidid"));
            // The server lists aid-u as an ad user, so the answer stores type 1.
            await(() -> Integer.valueOf(1).equals(store.get("MPSDKCheckExternalAdUser", 0)));
        } finally {
            server.adUsers.clear();
        }
    }

    /** Logs in through WeChat with that code, with the risk parameter when it is not null; gives the openid. */
    private String loginWX(String code, String riskParam) {
        // Cleared first so the wait below sees only this login's two events.
        heard.clear();
        if (riskParam == null) {
            api.loginWX(activity, listener);
        } else {
            api.loginWX(activity, riskParam, listener);
        }
        answerWeChat("sdk", code, 0);
        await(() -> heard.size() == 2);
        return account.getOpenId();
    }

    /** Whether the SDK's login log shows an access or refresh token that the stand-in server issued. */
    private static boolean loggedTokens() {
        // (?s) lets the dot span lines; the pattern matches at_ or rt_ followed by 32 lowercase
        // hex digits.
        return ShadowLog.getLogsForTag("MPSDK-login").stream().anyMatch(e -> e.msg.matches("(?s).*[ar]t_[0-9a-f]{32}.*"));
    }

    /** The nickname and avatar the stand-in server gives that openid. */
    private String userInfo(String openId) {
        // The nickname is a fixed prefix plus the openid's last four characters, followed by the
        // avatar URL on the server.
        return "玩家" + openId.substring(openId.length() - 4) + " " + server.baseUrl() + "/avatar/" + openId + ".png";
    }

    /** How many ad-user checks a login answer with that userAttr asks for, with the cached ad-user type given. */
    private int adUserChecks(String userAttr, int cachedType) {
        store.setAdUserType(cachedType);
        WxLoginManager.handleLoginResponse(WxLoginManager.getInstance(),
                "{\"openid\":\"oA\",\"userAttr\":\"" + userAttr + "\"}", null, listener);
        // The count runs over all of the test's logs so far, so the list 0,0,0,0,1 means only the
        // last call logged a check URL.
        return (int) ShadowLog.getLogsForTag("MPSDK-account").stream()
                .filter(e -> e.msg.contains("checkExternalAdUser-url")).count();
    }
}
