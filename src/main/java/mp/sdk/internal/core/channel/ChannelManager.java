package mp.sdk.internal.core.channel;

import mp.sdk.internal.core.channel.model.PlatformType;
import mp.sdk.internal.core.util.HttpCallback;

/**
 * Holds the login channels. WeChat is the only one, so every platform type gets the WX channel.
 */
public class ChannelManager {
    private static final ChannelManager INSTANCE = new ChannelManager();

    private final WxChannel wxChannel = new WxChannel();

    private ChannelManager() {
    }

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    public WxChannel getChannel(PlatformType platformType) {
        return wxChannel;
    }

    /**
     * Asks the platform named by platformCode for an auth code. The code, or the reason there is
     * none, comes back through cb.
     */
    public void authorize(String platformCode, HttpCallback cb) {
        if (PlatformType.WX.code.equals(platformCode)) {
            wxChannel.authorize(cb);
        } else {
            cb.onError("unknown platform: " + platformCode);
        }
    }
}
