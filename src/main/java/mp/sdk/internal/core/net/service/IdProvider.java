package mp.sdk.internal.core.net.service;

import com.talretia.game.mpsdk.utils.MpsdkNativeUtils;

/**
 * Gives the device's advertising id (OAID) to the end of init; "" while it is not known.
 */
public class IdProvider {
    private static final IdProvider INSTANCE = new IdProvider();

    private IdProvider() {
    }

    public static IdProvider getInstance() {
        return INSTANCE;
    }

    public String getOaid() {
        return MpsdkNativeUtils.oaid == null ? "" : MpsdkNativeUtils.oaid;
    }
}
