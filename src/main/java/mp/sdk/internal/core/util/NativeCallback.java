package mp.sdk.internal.core.util;

/**
 * Callback handed to MpsdkNativeUtils.init; the plain Java side has nothing to answer yet.
 */
public class NativeCallback {

    public NativeCallback() {
    }
}
