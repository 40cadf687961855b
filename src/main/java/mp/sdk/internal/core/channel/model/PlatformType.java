package mp.sdk.internal.core.channel.model;

/**
 * Login platforms. code is what ChannelManager.authorize is called with.
 */
public enum PlatformType {
    WX("wx");

    public final String code;

    PlatformType(String code) {
        this.code = code;
    }
}
