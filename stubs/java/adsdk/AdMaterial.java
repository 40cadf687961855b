// Stand-in shared by the ad SDK stand-ins in this folder (not any real SDK): the ad material they carry,
// one getter per key that AdInfoParser reads.
package adsdk;

public class AdMaterial {

    private final String title;
    private final String description;
    private final String appName;
    private final String pkgName;
    private final String downloadUrl;
    private final String icon;

    public AdMaterial(String title, String description, String appName, String pkgName, String downloadUrl,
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
