package demo.sys;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

/**
 * Holds the game's WebView and runs JS in it. Lazily created singleton without synchronization.
 */
public class SysMgr {

    private static SysMgr _inst;
    private static String TAG = "SysMgr";

    private WebView _webView;

    public static SysMgr getInst() {
        if (_inst == null) {
            _inst = new SysMgr();
        }
        return _inst;
    }

    public void setWebView(WebView webView) {
        _webView = webView;
    }

    /**
     * Logs the script and evaluates it in the WebView on the UI thread. Before a WebView is set the
     * script is only logged.
     */
    public void runJS(final String script) {
        Log.d(TAG, "runJS: " + script);
        final WebView webView = _webView;
        if (webView == null) {
            return;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }
}
