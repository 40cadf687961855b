// Stand-in for the Mobrain (GroMore) ad SDK's reward ad class com.bytedance.msdk.api.reward.TTRewardAd;
// not the real SDK. It only carries an ad's material the way AdInfoParser reads it (adsdk.AdMaterial),
// plus the network platform id and the adapter field `a`.
package com.bytedance.msdk.api.reward;

import adsdk.AdMaterial;

public class TTRewardAd extends AdMaterial {

    /** Adapter of the network that served the ad; MpsdkApi.getMobrainAdHolder reads it. */
    public final Object a;
    private final Integer platformId;

    public TTRewardAd(Integer platformId, Object a, String title, String description, String appName, String pkgName,
            String downloadUrl, String icon) {
        super(title, description, appName, pkgName, downloadUrl, icon);
        this.platformId = platformId;
        this.a = a;
    }

    public Integer getAdNetworkPlatformId() {
        return platformId;
    }
}
