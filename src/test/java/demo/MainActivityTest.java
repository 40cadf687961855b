/*
 * Starts MainActivity once and checks that it registers itself as MainActivity.Inst, loads the
 * game URL into its WebView and asks for permissions with request code 999. Granting them all then
 * leads to MpsdkMgr log output and a getIp request for the configured game id.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import config.PackageConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import support.ServerTest;

/**
 * The start: also the README's start command, so it prints what the app did.
 */
public class MainActivityTest extends ServerTest {

    @Test
    public void startShowsTheGameAndInitReachesItsListener() {
        // Sends Robolectric's log to standard output, so a run shows what the app did.
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity, MainActivity.Inst);
        WebView webView = (WebView) shadowOf(activity).getContentView();
        assertEquals("https://game.example/mdqq/index.html", shadowOf(webView).getLastLoadedUrl());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(999, request.requestCode);
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every permission counts
        // as granted.
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(999, request.requestedPermissions, results);
        await(() -> ShadowLog.getLogsForTag("MpsdkMgr").size() > 0);
        assertEquals(PackageConfig.gameId, awaitRequest("/MiniGame/data/getIp.action").query.get("gameId"));
    }
}
