package demo.adchannel.utils;

/**
 * Ad channel user data.
 */
public class ADInfoGetUtils {

    /**
     * The player's openid, set at login.
     */
    public static String USERID;
}
