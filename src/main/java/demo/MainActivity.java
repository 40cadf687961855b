package demo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.talretia.game.mpsdk.base.MpsdkApi;

import demo.mob.ShareSDKMgr;
import demo.mpsdk.MpsdkMgr;
import demo.sys.SysMgr;

/**
 * The game's only screen: a WebView that loads the game page. Inst is the last created instance,
 * and the rest of the app uses it as its context.
 */
public class MainActivity extends Activity {

    public static MainActivity Inst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Inst = this;
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        SysMgr.getInst().setWebView(webView);
        // No page is loaded when the SDK settings name no game path.
        String gamePath = MpsdkApi.getInstance().getGamePath();
        if (gamePath != null && !gamePath.isEmpty()) {
            webView.loadUrl(gamePath);
        }
        ShareSDKMgr.getInst().Init();
        MpsdkMgr.getInst().init(this);
    }

    /**
     * The SDK asks for its permissions during init; their results come back here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MpsdkApi.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
