// Stand-in for the Pangle ad SDK's reward video ad class com.bytedance.sdk.openadsdk.TTRewardVideoAd; not the real SDK.
// It only carries an ad's material the way AdInfoParser reads it (one getter per JSON key).
package com.bytedance.sdk.openadsdk;

public class TTRewardVideoAd {

    private final String title;
    private final String description;
    private final String appName;
    private final String pkgName;
    private final String downloadUrl;
    private final String icon;

    public TTRewardVideoAd(String title, String description, String appName, String pkgName, String downloadUrl,
            String icon) {
        this.title = title;
        this.description = description;
        this.appName = appName;
        this.pkgName = pkgName;
        this.downloadUrl = downloadUrl;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAppName() {
        return appName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getIcon() {
        return icon;
    }
}
