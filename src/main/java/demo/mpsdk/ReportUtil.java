package demo.mpsdk;

import android.content.pm.PackageManager;

import com.talretia.game.mpsdk.base.MpsdkApi;

import config.PackageConfig;

import demo.MainActivity;

/**
 * Login-time reports and the device risk check.
 */
public class ReportUtil {

    /**
     * The openid of the logged-in player, set by LoginByMob once the code exchange succeeds.
     */
    public static String GameOpenid;

    public static String getOpenid() {
        return GameOpenid;
    }

    /**
     * Reports the package name as pf and the versionName as reason.
     */
    public static void reportPkgInfo() {
        String pkg = MainActivity.Inst.getPackageName();
        String versionName = "";
        try {
            versionName = MainActivity.Inst.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        MpsdkMgr.getInst().reportEvent(ReportDef.REPORT_PKGINFO, pkg, versionName);
    }

    /**
     * Asks the SDK for the player's risk level on this device; the listener gets the SDK's
     * success flag.
     */
    public static void checkShuzilm(String openid, final ShuzilmCheckListener listener) {
        MpsdkApi.getInstance().checkUserRiskLevel(PackageConfig.gameId, openid,
                MpsdkApi.getInstance().getLocalDeviceUUID(), (code, success) -> listener.checkResult(success));
    }

    public interface ShuzilmCheckListener {
        void checkResult(boolean result);
    }
}
