/*
 * Tracks the resumed activity for the SDK. Only onActivityResumed does anything, and every other
 * callback is empty.
 */
package mp.sdk.internal.core.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.talretia.game.mpsdk.utils.MpsdkNativeUtils;

/**
 * Keeps MpsdkNativeUtils.activity on the activity in front.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Nothing clears the field on pause or destroy, so it keeps the last resumed activity.
        // HttpClient.getContext reads it and returns null until the first resume.
        MpsdkNativeUtils.activity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
