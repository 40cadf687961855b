package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import mp.sdk.internal.core.util.Logger;
import mp.sdk.internal.core.util.SpStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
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
}
