// Stand-in for the Kuaishou ad SDK's reward video ad class com.kwad.sdk.api.KsRewardVideoAd; not the real SDK.
// It only carries an ad's material the way AdInfoParser reads it (adsdk.AdMaterial).
package com.kwad.sdk.api;

import adsdk.AdMaterial;

public class KsRewardVideoAd extends AdMaterial {

    public KsRewardVideoAd(String title, String description, String appName, String pkgName, String downloadUrl, String icon) {
        super(title, description, appName, pkgName, downloadUrl, icon);
    }
}
