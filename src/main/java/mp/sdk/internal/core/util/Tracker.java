/*
 * Sends a stats event as one GET request whose query carries the game id, the device id and three
 * parameters chosen by the caller. The request is fire-and-forget: the answer and any failure are
 * only logged, and nothing is returned.
 */
package mp.sdk.internal.core.util;

import java.net.URLEncoder;

import mp.sdk.internal.core.net.HttpClient;

/**
 * Stats events with three free parameters, tied to the game and the device.
 */
public class Tracker {

    public static void trackEvent(String param1, String param2, String param3) {
        try {
            StringBuffer sb = new StringBuffer("https://collector.example/MiniGameLog/log/stat.action?");
            // The game id goes in unencoded, while the other values pass through encode, where
            // null becomes an empty value and a space becomes +.
            sb.append("gameid=").append(GameConfig.getGameId()).append("&");
            sb.append("deviceid=").append(encode(DeviceInfo.getDeviceId(HttpClient.getContext()))).append("&");
            sb.append("param1=").append(encode(param1)).append("&");
            sb.append("param2=").append(encode(param2)).append("&");
            sb.append("param3=").append(encode(param3));
            String url = sb.toString();
            Logger.log("tracker", "url--" + url);
            HttpClient.get(url, new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    Logger.log("tracker", "trackEvent success--" + response);
                }

                @Override
                public void onError(String errorMsg) {
                    Logger.log("tracker", "trackEvent error--" + errorMsg);
                }
            });
        } catch (Exception e) {
            Logger.log("tracker", "trackEvent fail--" + e);
        }
    }

    private static String encode(String value) throws Exception {
        return value == null ? "" : URLEncoder.encode(value, "utf-8");
    }
}
