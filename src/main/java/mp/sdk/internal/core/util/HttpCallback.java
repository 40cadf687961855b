package mp.sdk.internal.core.util;

/**
 * Answer of an SDK request; both methods are called on the main thread.
 */
public interface HttpCallback {

    void onSuccess(String response);

    void onError(String errorMsg);
}
