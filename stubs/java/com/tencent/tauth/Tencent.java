// Stand-in for the QQ open SDK's entry class com.tencent.tauth.Tencent; not the real SDK.
// A share is handed to the QQ app (com.tencent.mobileqq) as an ACTION_SEND intent whose extras are
// the share bundle plus "appId" and "share_target" ("qq" or "qzone"). Without a QQ app the listener
// gets onError(UiError(-6, ...)); otherwise the listener hears nothing more.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, "qq");
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, "qzone");
    }

    private void share(Activity activity, Bundle params, IUiListener listener, String target) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        intent.setType("text/plain");
        intent.putExtras(params);
        intent.putExtra("appId", appId);
        intent.putExtra("share_target", target);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(-6, "QQ未安装", e.getMessage()));
            }
        }
    }
}
