// Stand-in for the Mobrain (GroMore) ad SDK's reward ad class com.bytedance.msdk.api.reward.TTRewardAd;
// not the real SDK. It only carries an ad's material the way AdInfoParser reads it (one getter per JSON key),
// plus the network platform id and the adapter field `a`.
package com.bytedance.msdk.api.reward;

public class TTRewardAd {

    /** Adapter of the network that served the ad; MpsdkApi.getMobrainAdHolder reads it. */
    public final Object a;
    private final Integer platformId;
    private final String title;
    private final String description;
    private final String appName;
    private final String pkgName;
    private final String downloadUrl;
    private final String icon;

    public TTRewardAd(Integer platformId, Object a, String title, String description, String appName, String pkgName,
            String downloadUrl, String icon) {
        this.platformId = platformId;
        this.a = a;
        this.title = title;
        this.description = description;
        this.appName = appName;
        this.pkgName = pkgName;
        this.downloadUrl = downloadUrl;
        this.icon = icon;
    }

    public Integer getAdNetworkPlatformId() {
        return platformId;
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
