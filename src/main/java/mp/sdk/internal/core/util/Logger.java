package mp.sdk.internal.core.util;

import android.util.Log;

/**
 * SDK log, silent until the game turns it on (MpsdkApi.setEnableLog).
 */
public class Logger {

    public static boolean enabled = false;

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d("MPSDK-" + tag, msg);
        }
    }
}
