/*
 * Reads ad material from any platform's ad object by reflection. Each public entry point only
 * names the platform, and parse calls one getter per key through ReflectUtils.invokeMethod.
 */
package mp.sdk.internal.core.util;

import android.util.Log;

import org.json.JSONObject;

/**
 * 通过反射读取各广告平台的广告对象，返回其素材信息：
 * {"platform","title","description","appName","pkgName","downloadUrl","icon"}，取不到的值不写入。
 * 对象为null或无法读取时记录日志并返回null。
 */
public class AdInfoParser {

    private static final String TAG = "MPSDK::ADInfoGetUtils";

    /** 素材的JSON键，每个键由同名getter读取，例如"appName"读getAppName() */
    private static final String[] KEYS = {"title", "description", "appName", "pkgName", "downloadUrl", "icon"};

    public static JSONObject parseMobrainAd(Object ad) {
        return parse("mobrain", ad);
    }

    public static JSONObject parseTopOnAd(Object ad) {
        return parse("topon", ad);
    }

    public static JSONObject parsePangleAd(Object ad) {
        return parse("pangle", ad);
    }

    public static JSONObject parseGdtAd(Object ad) {
        return parse("gdt", ad);
    }

    public static JSONObject parseKsAd(Object ad) {
        return parse("ks", ad);
    }

    private static JSONObject parse(String platform, Object ad) {
        if (ad == null) {
            Log.e(TAG, platform + "\u5e7f\u544a\u5bf9\u8c61\u4e3anull");
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("platform", platform);
            for (String key : KEYS) {
                // Adding a key needs a matching no-argument getter on each platform's ad object.
                // Otherwise the missing method ends in the catch, and that platform's parse
                // returns null.
                String getter = "get" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                // A null value leaves the key out.
                json.put(key, ReflectUtils.invokeMethod(ad, getter, new Object[0]));
            }
            // The result always has "platform", even when every getter returned null.
            return json;
        } catch (Exception e) {
            // Reflection failures, a throwing getter or a missing method all end here.
            Log.e(TAG, platform + "\u5e7f\u544a\u89e3\u6790\u5931\u8d25:" + e);
            // One failing getter discards the values already read, so the caller gets null, not a
            // partial object.
            return null;
        }
    }
}
