package mp.sdk.internal.core.util;

import mp.sdk.internal.core.net.service.InitCallback;

/**
 * Waits for the permission answer, then lets init finish.
 */
public class PermissionRequester {

    public final InitCallback initCallback;

    public PermissionRequester(InitCallback initCallback) {
        this.initCallback = initCallback;
    }

    public void onGranted() {
        if (initCallback != null) {
            initCallback.onInitFinish();
        }
    }
}
