// Stand-in for the GDT ad SDK's reward video ad class com.qq.e.ads.rewardvideo.RewardVideoAD; not the real SDK.
// It only carries an ad's material the way AdInfoParser reads it (one getter per JSON key).
package com.qq.e.ads.rewardvideo;

public class RewardVideoAD {

    private final String title;
    private final String description;
    private final String appName;
    private final String pkgName;
    private final String downloadUrl;
    private final String icon;

    public RewardVideoAD(String title, String description, String appName, String pkgName, String downloadUrl,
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
