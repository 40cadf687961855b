// Stand-in for the GDT ad SDK's reward video ad class com.qq.e.ads.rewardvideo.RewardVideoAD; not the real SDK.
// It only carries an ad's material the way AdInfoParser reads it (adsdk.AdMaterial).
package com.qq.e.ads.rewardvideo;

import adsdk.AdMaterial;

public class RewardVideoAD extends AdMaterial {

    public RewardVideoAD(String title, String description, String appName, String pkgName, String downloadUrl, String icon) {
        super(title, description, appName, pkgName, downloadUrl, icon);
    }
}
