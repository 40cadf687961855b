package demo;

import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.qqxc.mdqq.wxapi.WXEntryActivity;
import com.talretia.game.mpsdk.base.Account;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import demo.mob.LoginByMob;
import demo.mob.ShareSDKMgr;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.time.LocalDate;

import mp.sdk.internal.core.util.SpStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.ServerTest;

/** The app's WeChat login chain, its error ends and the real-name dialogs. */
public class LoginByMobTest extends ServerTest {

    private static final String CHECK = "/MiniLogin/data/checkRealName.action", INFO = "/sns/userinfo";
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs = activity.getPreferences(0);
        Account account = new Account();
        account.setOpenId("sdkUser");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ObjectOutputStream o = new ObjectOutputStream(out)) {
            o.writeObject(account);
        }
        SpStore.Holder.INSTANCE.instance.putString("user_account", Base64.encodeToString(out.toByteArray(), 0));
    }

    @Test
    public void wechatLoginRunsTheChecksAndHandsTheProfileToTheGame() throws Exception {
        installWeChat(activity, 0);
        ShareSDKMgr mgr = ShareSDKMgr.getInst();
        mgr.loginPlatform("wx");
        SendAuth.Req req = new SendAuth.Req(wx(activity));
        assertEquals("TYPE_LOGIN snsapi_userinfo", req.transaction + " " + req.scope);
        event(1001, "");
        answer("login", 0);
        assertEquals("{gameId=10001, code=login}", awaitRequest("/MiniLogin/data/GetWxOpenId.action").query + "");
        String openId = awaitRequest("/MiniAliYunUserCheck/data/digitalAlliance/check/v1").query.get("openId");
        assertEquals(openId, awaitRequest(CHECK).form.get("openId"));
        submit("张三", id(30));
        assertEquals("{gameId=10001, openId=" + openId + ", name=张三, idCard=" + id(30) + "}",
                awaitRequest("/MiniLogin/data/submitRealName.action").form + "");
        await(() -> js().startsWith("hw_jsbridge_logincomplete('{\"openid\":\"" + openId + "\",\"nickname\":\"玩家"));
        assertEquals(openId, awaitRequest(INFO).query.get("openid"));
        event(1002, "");
        assertTrue(prefs.getBoolean("sp_check_adult", false));
        assertEquals(server.baseUrl() + "/avatar/" + openId + ".png", LoginByMob.userInfo.getHeadimgurl());
        assertEquals(openId, mgr.getOpenId());
        assertFalse(mgr.isAuthValid("wx"));

        prefs.edit().clear().commit();
        server.clear();
        answer("login", 0);
        awaitRequest(INFO);
        assertNotNull(server.last(CHECK));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void realNameAnswersDecideBetweenFormBanAndPlay() {
        answer("minor", 0);
        awaitRequest(CHECK);
        submit("李四", "123");
        await(() -> "验证失败,无法进入游戏!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        submit("李四", id(10));
        awaitRequest(INFO);
        assertTrue(prefs.getBoolean("sp_check_adult", false));
        server.clear();
        answer("minor", 0);
        awaitRequest(INFO);
        assertNull(server.last(CHECK));
        prefs.edit().clear().commit();
        server.clear();
        answer("minor", 0);
        await(() -> message().contains("无法进行游戏"));
        assertNull(server.last(INFO));
    }

    @Test
    public void errorEndsRunTheirScriptAndReportTheReason() {
        end(() -> new LoginByMob(null).loginPlatform("wx"), "hw_jsbridge_loginerror('')", "3");
        end(() -> ShareSDKMgr.getInst().loginPlatform("wx"), "", "0");
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals("请先安装微信客户端", message());
        end(() -> answer("", 0), "hw_jsbridge_loginerror('')", "error_response_1");
        end(() -> answer("c", -2), "hw_jsbridge_logincancel('')", "1");
        end(() -> answer("c", -4), "hw_jsbridge_loginerror('')", "2");
    }

    static void installWeChat(Context context, int api) throws Exception {
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        p.signatures = new Signature[] {new Signature((String) f.get(null))};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        p.applicationInfo.metaData = new Bundle();
        p.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", api);
        shadowOf(context.getPackageManager()).installPackage(p);
    }

    static Bundle wx(Activity activity) {
        Intent[] sent = new Intent[1];
        await(() -> (sent[0] = shadowOf(activity).getNextStartedActivity()) != null && sent[0].hasExtra("_wxapi_command_type"));
        return sent[0].getExtras();
    }

    private static void event(int id, String reason) {
        await(() -> server.requests().stream().anyMatch(r -> r.path.endsWith("/log/event.action")
                && (id + "wx" + reason).equals(r.query.get("eventid") + r.query.get("param1") + r.query.get("param2"))));
    }

    private void end(Runnable run, String script, String reason) {
        ((WebView) shadowOf(activity).getContentView()).evaluateJavascript("", null);
        run.run();
        await(() -> script.equals(js()));
        event(1003, reason);
    }

    private String js() {
        return "" + shadowOf((WebView) shadowOf(activity).getContentView()).getLastEvaluatedJavascript();
    }

    private static void answer(String code, int err) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.transaction = "TYPE_LOGIN";
        resp.code = code;
        resp.errCode = err;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
    }

    private static String message() {
        await(() -> ShadowDialog.getLatestDialog() != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText() + "";
    }

    private static void submit(String name, String idCard) {
        await(() -> message().contains("实名认证"));
        ViewGroup form = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(idCard);
        form.getChildAt(2).performClick();
    }

    private static String id(int age) {
        String s = "110101" + LocalDate.now().minusYears(age).format(BASIC_ISO_DATE) + "123";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return s + "10X98765432".charAt(sum % 11);
    }
}
