package demo.mpsdk;

import android.app.Activity;
import android.util.Log;

import com.talretia.game.mpsdk.base.LaunchOptions;
import com.talretia.game.mpsdk.base.MpsdkApi;
import com.talretia.game.mpsdk.base.OnInitListener;

import demo.MainActivity;

import org.json.JSONObject;

/**
 * The app's door to MpsdkApi. Lazily created singleton without synchronization.
 */
public class MpsdkMgr {

    private static MpsdkMgr _inst;
    private static String TAG = "MpsdkMgr";

    public static MpsdkMgr getInst() {
        if (_inst == null) {
            _inst = new MpsdkMgr();
        }
        return _inst;
    }

    public void init(Activity activity) {
        MpsdkApi.getInstance().init(activity, new LaunchOptions(), new OnInitListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "mpsdk init success");
            }
        });
    }

    public void reportEvent(int id, String pf) {
        reportEvent(id, pf, "");
    }

    /**
     * Sent for the player's openid (ReportUtil.GameOpenid), nothing before the code exchange; pf goes
     * in as the SDK's ad id and reason as its key.
     */
    public void reportEvent(int id, String pf, String reason) {
        MpsdkApi.getInstance().reportEventWithOpenId(ReportUtil.GameOpenid, pf, id, null, reason);
    }

    /**
     * The SDK's mpConfig object; null when the SDK has no settings.
     */
    public JSONObject getUMSConfig() {
        return MpsdkApi.getInstance().getMpConfigJsonObj();
    }

    /**
     * Stores the current time under "no_splash_stamp", so the next start shows no splash (the app
     * is left for WeChat and comes back).
     */
    public void setNoSplashStamp() {
        MainActivity.Inst.getPreferences(MainActivity.MODE_PRIVATE).edit()
                .putLong("no_splash_stamp", System.currentTimeMillis()).apply();
    }
}
