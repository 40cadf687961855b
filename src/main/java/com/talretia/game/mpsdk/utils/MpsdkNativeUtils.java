package com.talretia.game.mpsdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import mp.sdk.internal.core.net.HttpClient;
import mp.sdk.internal.core.util.Logger;
import mp.sdk.internal.core.util.NativeCallback;
import mp.sdk.internal.core.util.PermissionRequester;
import mp.sdk.internal.core.util.SpStore;

/**
 * SDK state shared with the game: current activity, ids, permissions. Plain Java, no native library;
 * the install UUID and the last openId are kept in the "mpsdk_native" preferences.
 */
public class MpsdkNativeUtils {

    private static final String PREFS = "mpsdk_native";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_OPEN_ID = "app_open_id";

    public static Activity activity;
    public static String gameId;
    public static String extraData;
    public static String oaid = "";
    public static String[] permissions = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static PermissionRequester permissionListener;

    /**
     * One random UUID per install, made on the first call; "" without any context.
     */
    public static synchronized String getUuid(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs == null) {
            return "";
        }
        String uuid = prefs.getString(KEY_UUID, "");
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    public static void initNative() {
        if (oaid == null) {
            oaid = "";
        }
        Logger.log("native", "initNative, gameId=" + gameId + ", uuid=" + getUuid(activity));
    }

    /**
     * Makes the activity current; the plain Java side has nothing to send back through the callback.
     */
    public static void init(Activity activity, NativeCallback callback) {
        if (activity != null) {
            MpsdkNativeUtils.activity = activity;
        }
        // Reading the store binds its preferences to this app, so callers using its fields find them set.
        SpStore.Holder.INSTANCE.instance.get("user_account", null);
        Logger.log("native", "init, activity=" + MpsdkNativeUtils.activity);
    }

    /**
     * Request code 999 (the SDK's own request) lets init go on, whatever was granted.
     */
    public static void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 999 && permissionListener != null) {
            permissionListener.onGranted();
        }
    }

    /**
     * Keeps a non-empty openId; "" (or null) returns the kept one, "" when there is none.
     */
    public static synchronized String getNativeAppOpenId(String openId) {
        SharedPreferences prefs = prefs(activity);
        if (openId != null && !openId.isEmpty()) {
            if (prefs != null) {
                prefs.edit().putString(KEY_OPEN_ID, openId).commit();
            }
            return openId;
        }
        return prefs == null ? "" : prefs.getString(KEY_OPEN_ID, "");
    }

    private static SharedPreferences prefs(Context context) {
        Context c = context != null ? context : HttpClient.getContext();
        return c == null ? null : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
