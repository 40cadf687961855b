// Stand-in for the Pangle ad SDK's reward video ad class com.bytedance.sdk.openadsdk.TTRewardVideoAd; not the real SDK.
// It only carries an ad's material the way AdInfoParser reads it (adsdk.AdMaterial).
package com.bytedance.sdk.openadsdk;

import adsdk.AdMaterial;

public class TTRewardVideoAd extends AdMaterial {

    public TTRewardVideoAd(String title, String description, String appName, String pkgName, String downloadUrl, String icon) {
        super(title, description, appName, pkgName, downloadUrl, icon);
    }
}
