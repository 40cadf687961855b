/*
 * Runs the demo MainActivity's WeChat login under Robolectric against ServerTest's server, from
 * the faked WeChat answer through openid lookup, risk check, event reports, real-name check and
 * user info to the script handed to the WebView. Helpers read the intent sent to WeChat, fake its
 * reply with answerWeChat, fill the real-name dialog and build ID numbers for a given age. Each
 * test starts a new activity and clears ReportUtil.GameOpenid, and the sp_check_adult preference
 * decides whether a later login repeats the real-name check.
 */
package demo;

import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import demo.mob.LoginByMob;
import demo.mob.ShareSDKMgr;
import demo.mpsdk.MpsdkMgr;
import demo.mpsdk.ReportUtil;

import java.time.LocalDate;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.ServerTest;

/** The app's WeChat login chain, its error ends and the real-name dialogs. */
public class LoginByMobTest extends ServerTest {

    private static final String CHECK = "/MiniLogin/data/checkRealName.action";
    private static final String INFO = "/sns/userinfo";
    private static final String EVENT = "/MiniGameLog/log/event.action";
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs = activity.getPreferences(0);
        // Static login state from an earlier test is cleared; the error-end test sets it on
        // purpose.
        ReportUtil.GameOpenid = null;
    }

    @Test
    public void wechatLoginRunsTheChecksAndHandsTheProfileToTheGame() throws Exception {
        installWeChat(activity, 0);
        ShareSDKMgr mgr = ShareSDKMgr.getInst();
        mgr.loginPlatform("wx");
        // The intent sent to WeChat is parsed back into a login request to check its transaction
        // and scope.
        SendAuth.Req req = new SendAuth.Req(wx(activity));
        assertEquals("TYPE_LOGIN snsapi_userinfo", req.transaction + " " + req.scope);
        answer("login", 0);
        assertEquals("{gameId=10001, code=login}", awaitRequest("/MiniLogin/data/GetWxOpenId.action").query + "");
        // The openid is read from the risk check request and reused to match the later requests.
        String openId = awaitRequest("/MiniAliYunUserCheck/data/digitalAlliance/check/v1").query.get("openId");
        event(openId, 1004, "com.qqxc.mdqq", "1.0");
        assertEquals(openId, awaitRequest(CHECK).form.get("openId"));
        // id(30) builds a valid ID number for a thirty-year-old, so the form accepts it.
        submit("张三", id(30));
        assertEquals("{gameId=10001, openId=" + openId + ", name=张三, idCard=" + id(30) + "}",
                awaitRequest("/MiniLogin/data/submitRealName.action").form + "");
        await(() -> js().startsWith("hw_jsbridge_logincomplete('{\"openid\":\"" + openId + "\",\"nickname\":\"玩家"));
        assertEquals(openId, awaitRequest(INFO).query.get("openid"));
        event(openId, 1002, "wx", "");
        // Exactly two events, the 1004 launch and the 1002 login.
        assertEquals(2, server.requests().stream().filter(r -> r.path.equals(EVENT)).count());
        assertTrue(prefs.getBoolean("sp_check_adult", false));
        assertEquals(server.baseUrl() + "/avatar/" + openId + ".png", LoginByMob.userInfo.getHeadimgurl());
        assertEquals(openId, mgr.getOpenId());
        assertFalse(mgr.isAuthValid("wx"));

        server.clear();
        answer("login", 0);
        awaitRequest(INFO);
        // With sp_check_adult saved, a second login skips the real-name check.
        assertNull(server.last(CHECK));
        prefs.edit().clear().commit();
        server.clear();
        answer("login", 0);
        awaitRequest(INFO);
        assertNotNull(server.last(CHECK));
        // After clearing the preferences the check runs again, but no dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCertificationSettingThatIsNoJsonOrLacksItsFieldsLeadsStraightToTheProfile() throws Exception {
        JSONObject config = MpsdkMgr.getInst().getUMSConfig();
        String certification = config.getString("certification");
        try {
            // Invalid JSON and an empty object both skip the check; the shared config is restored
            // in finally.
            for (String setting : new String[]{"{", "{}"}) {
                config.put("certification", setting);
                server.clear();
                answer("cert", 0);
                event(awaitRequest(INFO).query.get("openid"), 1002, "wx", "");
                assertNull(server.last(CHECK));
            }
        } finally {
            config.put("certification", certification);
        }
    }

    @Test
    public void realNameFormRefusesABadIdAndAMinorWhoseNextLoginIsBanned() {
        answer("minor", 0);
        awaitRequest(CHECK);
        // A malformed ID is refused with a toast and the dialog stays open.
        submit("李四", "123");
        await(() -> "验证失败,无法进入游戏!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        submit("李四", id(10));
        await(() -> "验证失败,无法进入游戏!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs.getBoolean("sp_check_adult", false));
        assertNull(server.last(INFO));
        server.clear();
        answer("minor", 0);
        // The minor's next login shows a refusal message, and no user info is fetched.
        await(() -> message().contains("无法进行游戏"));
        assertNull(server.last(INFO));
    }

    @Test
    public void errorEndsOfALaterLoginRunTheirScriptAndReportTheReason() {
        // Error events are reported under this earlier openid with event id 1003.
        ReportUtil.GameOpenid = "oEarlier";
        end(() -> new LoginByMob(null).loginPlatform("wx"), "hw_jsbridge_loginerror('')", "3");
        end(() -> ShareSDKMgr.getInst().loginPlatform("wx"), "", "0");
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals("请先安装微信客户端", message());
        end(() -> answer("", 0), "hw_jsbridge_loginerror('')", "error_response_1");
        // -2 and -4 are the WeChat SDK's user-cancel and auth-denied codes.
        end(() -> answer("c", -2), "hw_jsbridge_logincancel('')", "1");
        end(() -> answer("c", -4), "hw_jsbridge_loginerror('')", "2");
    }

    static Bundle wx(Activity activity) {
        Intent[] sent = new Intent[1];
        // Skips other started activities until one carries WeChat's command-type extra.
        await(() -> (sent[0] = shadowOf(activity).getNextStartedActivity()) != null && sent[0].hasExtra("_wxapi_command_type"));
        return sent[0].getExtras();
    }

    /** Waits for the event sent for that openid, with pf and reason as its params. */
    private static void event(String openId, int id, String pf, String reason) {
        // The four values are compared as one joined string.
        await(() -> server.requests().stream().anyMatch(r -> r.path.equals(EVENT) && (openId + id + pf + reason)
                .equals(r.query.get("userid") + r.query.get("eventid") + r.query.get("param1") + r.query.get("param2"))));
    }

    private void end(Runnable run, String script, String reason) {
        ((WebView) shadowOf(activity).getContentView()).evaluateJavascript("", null);
        run.run();
        // Evaluating an empty script just before clears the last one, so this wait cannot match a
        // script left from the previous end.
        await(() -> script.equals(js()));
        event("oEarlier", 1003, "wx", reason);
    }

    private String js() {
        // Concatenation turns a null last script into "null".
        return "" + shadowOf((WebView) shadowOf(activity).getContentView()).getLastEvaluatedJavascript();
    }

    private static void answer(String code, int err) {
        answerWeChat("TYPE_LOGIN", code, err);
    }

    private static String message() {
        await(() -> ShadowDialog.getLatestDialog() != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText() + "";
    }

    private static void submit(String name, String idCard) {
        await(() -> message().contains("实名认证"));
        // The form's first child holds the name field, the ID field and the submit button in that
        // order.
        ViewGroup form = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(idCard);
        form.getChildAt(2).performClick();
    }

    private static String id(int age) {
        // Region 110101, the birth date age years back and sequence 123 make the first 17 digits.
        String s = "110101" + LocalDate.now().minusYears(age).format(BASIC_ISO_DATE) + "123";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Weights are 2^(17-i) mod 11, for example 7 for the first digit, per the mod 11-2
            // check of national ID numbers.
            sum += (s.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return s + "10X98765432".charAt(sum % 11);
    }
}
