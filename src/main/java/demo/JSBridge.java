package demo;

import android.widget.Toast;

/**
 * Calls the app makes on behalf of the game page.
 */
public class JSBridge {

    /**
     * Shows msg as a short toast; safe to call from any thread.
     */
    public static void hw_jsbridge_showtoast(final String msg) {
        MainActivity.Inst.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.Inst, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
