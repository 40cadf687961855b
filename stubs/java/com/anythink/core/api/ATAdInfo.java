// Stand-in for the TopOn ad SDK's ad info class com.anythink.core.api.ATAdInfo; not the real SDK.
// It only carries an ad's material the way AdInfoParser reads it (one getter per JSON key).
package com.anythink.core.api;

public class ATAdInfo {

    private final String title;
    private final String description;
    private final String appName;
    private final String pkgName;
    private final String downloadUrl;
    private final String icon;

    public ATAdInfo(String title, String description, String appName, String pkgName, String downloadUrl,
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
