// Stand-in for the TopOn ad SDK's ad info class com.anythink.core.api.ATAdInfo; not the real SDK.
// It only carries an ad's material the way AdInfoParser reads it (adsdk.AdMaterial).
package com.anythink.core.api;

import adsdk.AdMaterial;

public class ATAdInfo extends AdMaterial {

    public ATAdInfo(String title, String description, String appName, String pkgName, String downloadUrl, String icon) {
        super(title, description, appName, pkgName, downloadUrl, icon);
    }
}
