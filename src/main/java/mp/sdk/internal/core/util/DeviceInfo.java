/*
 * Reads device identifiers for SDK requests: the IMEI, the Android id, the wlan0 MAC address and
 * whether a SIM card is present. The no-argument getters take the context held by HttpClient, so
 * they answer only once it has one. getDeviceId prefers the IMEI and falls back to the Android id.
 * A failure, a missing permission or a null system service becomes an empty string or false, not
 * an exception.
 */
package mp.sdk.internal.core.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.net.NetworkInterface;
import java.util.Collections;

import mp.sdk.internal.core.net.HttpClient;

/**
 * Device ids for requests; each getter answers "" (or false) when the value can't be read.
 */
public class DeviceInfo {

    /**
     * The IMEI when readable, else the Android id.
     */
    public static String getDeviceId(Context context) {
        String imei = getImei(context);
        // Without READ_PHONE_STATE the IMEI is "", so the Android id is used; the result can still
        // be "" if that too is unreadable.
        return imei.isEmpty() ? getAndroidId(context) : imei;
    }

    public static boolean hasSim() {
        try {
            Context context = HttpClient.getContext();
            if (context == null) {
                return false;
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return false;
            }
            int state = tm.getSimState();
            // Any other state, such as a locked or ready card, counts as present.
            return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getImei() {
        return getImei(HttpClient.getContext());
    }

    public static String getAndroidId() {
        return getAndroidId(HttpClient.getContext());
    }

    /**
     * MAC address of wlan0, "" when there is none.
     */
    public static String getMac() {
        try {
            // A null interface enumeration makes Collections.list throw, which lands in the catch
            // and gives "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Formatting a Byte with %02X gives its unsigned value, so bytes {0x02, 0x1A,
                    // -1} become 02:1A:FF.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // no readable interface
        }
        return "";
    }

    private static String getImei(Context context) {
        try {
            if (context == null || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            // From Android 8.0 (API 26) getImei is called and older versions use getDeviceId; a
            // SecurityException from either is caught below.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    private static String getAndroidId(Context context) {
        try {
            if (context == null) {
                return "";
            }
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
