package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.qqxc.mdqq.wxapi.WXEntryActivity;
import com.talretia.game.mpsdk.base.Account;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import mp.sdk.internal.core.util.Logger;
import mp.sdk.internal.core.util.SpStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/**
 * Runs under Robolectric against the stand-in server, which is started once and set as the server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StubServer.start();
        }
    }

    @Before
    public void clearStore() {
        Logger.enabled = true;
        server.clear();
        SpStore store = SpStore.Holder.INSTANCE.instance;
        if (store.editor != null) {
            store.editor.clear().commit();
        }
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not reached");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for the newest request to the path and returns it.
     */
    public static StubServer.Request awaitRequest(String path) {
        await(() -> server.last(path) != null);
        return server.last(path);
    }

    /**
     * Installs a WeChat app that the WeChat SDK trusts, of the given open SDK version.
     */
    public static void installWeChat(Context context, int sdkVersion) throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", sdkVersion);
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Hands WeChat's answer to an auth request to WXEntryActivity, as WeChat does.
     */
    public static void answerWeChat(String transaction, String code, int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.transaction = transaction;
        resp.code = code;
        resp.errCode = errCode;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
    }

    /**
     * Stores the SDK's account with that openid the way a login keeps it.
     */
    public static void storeAccount(String openId) throws IOException {
        Account account = new Account();
        account.setOpenId(openId);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(account);
        }
        SpStore.Holder.INSTANCE.instance.putString("user_account", Base64.encodeToString(bytes.toByteArray(), 0));
    }
}
