/*
 * Checks what ShareSDKMgr hands to WeChat and QQ for each kind of share, running under Robolectric
 * with the local test server from ServerTest. WeChat shares are read back by sent(), which
 * rebuilds a SendMessageToWX.Req from the bundle that LoginByMobTest.wx gives for the activity. QQ
 * shares are read by qq() from the next activity the main activity started. Each test starts from
 * a fresh MainActivity with WeChat installed at open SDK version 0x21020001.
 */
package demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import demo.bean.ShareInfoBean;
import demo.bean.UserInfoBean;
import demo.mob.LoginByMob;
import demo.mob.ShareSDKMgr;
import demo.mpsdk.ReportUtil;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import support.ServerTest;

/** The app's shares: the requests handed to WeChat and the shares handed to QQ. */
public class ShareTest extends ServerTest {

    private MainActivity activity;
    private ShareSDKMgr mgr;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The timeline test later reinstalls WeChat at 0x21020000, one lower, to see a timeline
        // share fall back to scene 0.
        installWeChat(activity, 0x21020001);
        mgr = ShareSDKMgr.getInst();
    }

    @Test
    public void shareWXSendsTheWebpageWithTheThumbnailFromTheServer() {
        mgr.shareWX(bean(server.baseUrl() + "/img/t.png"));
        SendMessageToWX.Req req = sent();
        // text() joins transaction, scene, title, description and page URL, so "T" and "S" are the
        // title and text that bean() set.
        assertEquals("TYPE_SHARE 0 T S https://game.example/s", text(req));
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        // The server answers a .png path under /img/ with an image filled with path.hashCode() &
        // 0xffffff, so a full-alpha pixel of that colour shows that the thumbnail was fetched from
        // that URL.
        assertEquals(0xff000000 | "/img/t.png".hashCode() & 0xffffff, thumb.getPixel(50, 50));
    }

    @Test
    public void shareWXPYQGoesToTheTimelineOnlyOnNewEnoughWeChat() throws Exception {
        // An empty image URL still gives a share; only the scene is checked here.
        mgr.shareWXPYQ(bean(""));
        assertEquals("TYPE_SHARE 1 T S https://game.example/s", text(sent()));
        installWeChat(activity, 0x21020000);
        mgr.shareWXPYQ(bean(""));
        // With the lower WeChat version the same call is sent with scene 0 instead of 1.
        assertEquals(0, sent().scene);
    }

    @Test
    public void shareWXWithQRSendsThePosterWithTheAvatarOrWithoutOneThatFailsToLoad() {
        Bitmap poster = poster(server.baseUrl() + "/avatar/a.png");
        assertEquals("270x480", poster.getWidth() + "x" + poster.getHeight());
        // Once the avatar loads, the pixel at (37, 432) differs from the centre pixel.
        assertNotEquals(poster.getPixel(135, 240), poster.getPixel(37, 432));
        assertNotNull(server.last("/avatar/a.png"));
        // This path does not end in .png, so the server answers 404 and the poster has no avatar,
        // leaving those two pixels equal.
        poster = poster(server.baseUrl() + "/avatar/missing");
        assertEquals(poster.getPixel(135, 240), poster.getPixel(37, 432));
    }

    /** The poster that a QR share of a player with that avatar URL hands to WeChat. */
    private Bitmap poster(String avatar) {
        // A blank 40x40 image is sent as a PNG data URL in qrcodeUrl, so the QR code needs no
        // fetch.
        Bitmap qr = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Gson's lenient parsing accepts the unquoted keys and values in these JSON strings.
        LoginByMob.userInfo = new Gson().fromJson("{nickname:N,headimgurl:'" + avatar + "'}", UserInfoBean.class);
        ReportUtil.GameOpenid = "oWx0123456789abcdefghijklmnopq";
        mgr.shareWXWithQR(new Gson().fromJson("{qrcodeUrl:'data:image/png;base64,"
                + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP) + "'}", ShareInfoBean.class));
        SendMessageToWX.Req req = sent();
        assertEquals("TYPE_IMAGE 0", req.transaction + " " + req.scene);
        byte[] image = ((WXImageObject) req.message.mediaObject).imageData;
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    @Test
    public void qqSharesHandQQTheTitleTextLinkAndImageAndOnekeyShareOnlyLogs() {
        // Clearing first means getNextStartedActivity sees only the intents started from here on.
        shadowOf(activity).clearNextStartedActivities();
        mgr.onekeyShare("T", "u", "S", "p");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("onekeyShare:功能暂未实现", ShadowLog.getLogsForTag("ShareSDKMgr").get(0).msg);
        mgr.shareQQ(bean("https://img.example/i.png"));
        assertEquals("T S https://game.example/s https://img.example/i.png", qq());
        mgr.shareQZone(bean("https://img.example/i.png"));
        // For QZone the image URL goes in as a list, so Bundle.get prints it in brackets.
        assertEquals("T S https://game.example/s [https://img.example/i.png]", qq());
    }

    /** The title, text, link and image of the share handed to QQ. */
    private String qq() {
        // getNextStartedActivity removes the intent it returns, so successive calls read the
        // shares in the order they were made.
        Bundle share = shadowOf(activity).getNextStartedActivity().getExtras();
        return share.get("title") + " " + share.get("summary") + " " + share.get("targetUrl") + " " + share.get("imageUrl");
    }

    private SendMessageToWX.Req sent() {
        return new SendMessageToWX.Req(LoginByMobTest.wx(activity));
    }

    private static String text(SendMessageToWX.Req req) {
        return req.transaction + " " + req.scene + " " + req.message.title + " " + req.message.description + " "
                + ((WXWebpageObject) req.message.mediaObject).webpageUrl;
    }

    private static ShareInfoBean bean(String image) {
        return new Gson().fromJson("{title:T,text:S,url:'https://game.example/s',imageUrl:'" + image + "'}",
                ShareInfoBean.class);
    }
}
