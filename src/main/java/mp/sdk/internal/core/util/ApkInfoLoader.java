/*
 * Lists the apk archives in the shared Downloads directory that the package manager can parse and
 * that changed at or after a cutoff time. Each one becomes a JSON object holding its package name
 * and absolute path. One static method does all the work and keeps no state. Unreadable storage or
 * a bad file is only logged, and the caller gets fewer entries or none.
 */
package mp.sdk.internal.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Finds the apk files in the public Downloads folder.
 */
public class ApkInfoLoader {

    /**
     * {"packagename", "path"} of each readable apk modified at or after sinceMillis; never null.
     */
    public static List<JSONObject> getDownloadedApkInfoList(Context context, long sinceMillis) {
        List<JSONObject> result = new ArrayList<>();
        if (context == null) {
            return result;
        }
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // A null directory or a failed listing gives null here, and the method then answers
            // the empty list.
            File[] files = dir == null ? null : dir.listFiles();
            if (files == null) {
                return result;
            }
            PackageManager pm = context.getPackageManager();
            for (File file : files) {
                try {
                    // The name is lowercased, so A.APK counts too; a file stamped exactly at
                    // sinceMillis is kept, and any earlier one is skipped.
                    if (!file.isFile() || !file.getName().toLowerCase().endsWith(".apk")
                            || file.lastModified() < sinceMillis) {
                        continue;
                    }
                    // Flags 0 asks only for the basic package info; null means the archive could
                    // not be parsed, so the file is skipped.
                    PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                    if (info == null || info.packageName == null) {
                        continue;
                    }
                    JSONObject json = new JSONObject();
                    json.put("packagename", info.packageName);
                    json.put("path", file.getAbsolutePath());
                    result.add(json);
                } catch (Exception e) {
                    Logger.log("apk", "skip " + file + "--" + e);
                }
            }
        } catch (Exception e) {
            Logger.log("apk", "scan downloads fail--" + e);
        }
        return result;
    }
}
