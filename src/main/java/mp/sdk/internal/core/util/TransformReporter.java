/*
 * Builds conversion reports as GET requests that carry the game id and uuid set by init, plus a
 * campaign id, a channel, a scene code and a value. The shared instance lives in Holder. init
 * should run first, because until then gameId and uuid are sent as empty values. The retention
 * checks compare local calendar days rather than elapsed 24-hour spans.
 */
package mp.sdk.internal.core.util;

import java.net.URLEncoder;
import java.util.Calendar;

import mp.sdk.internal.core.net.HttpClient;

/**
 * Conversion reports (level, video, active, retention) for an ad campaign id and channel.
 */
public class TransformReporter {

    public String transformId;
    public String transformChannel;

    private String uuid = "";
    private String gameId = "";

    public enum Holder {
        INSTANCE;

        public final TransformReporter instance = new TransformReporter();
    }

    public void init(String uuid, String gameId, int sdkVersion, String deviceId, String extra) {
        // Null inputs are stored as "" so the URL never holds the text null; sdkVersion and
        // deviceId are only logged.
        this.uuid = uuid == null ? "" : uuid;
        this.gameId = gameId == null ? "" : gameId;
        Logger.log("transform", "init uuid=" + this.uuid + ", gameId=" + this.gameId + ", sdkVersion=" + sdkVersion
                + ", deviceId=" + deviceId);
    }

    public void reportTransformLevel(String id, String channel, int level) {
        if (id == null || channel == null) {
            Logger.log("transform", "report transform level params is error");
            return;
        }
        // Level reports use scene 4 and send the level as the value.
        report(id, channel, level, -1, 4);
    }

    public void reportWatchVideo(String id, String channel, long times, int extra, int scene) {
        // The watch count becomes the value, and the caller's scene is sent unchanged.
        report(id, channel, times, extra, scene);
    }

    public void report(String id, String channel, long value, int extra, int scene) {
        try {
            StringBuffer sb = new StringBuffer("https://collector.example/MiniGameLog/log/transform.action?");
            sb.append("gameId=").append(gameId).append("&");
            // gameId and uuid are appended as stored, without encoding; the id and channel are
            // encoded, and a null in either makes URLEncoder throw, which the catch only logs.
            sb.append("uuid=").append(uuid).append("&");
            sb.append("transformId=").append(URLEncoder.encode(id, "utf-8")).append("&");
            sb.append("channel=").append(URLEncoder.encode(channel, "utf-8")).append("&");
            sb.append("scene=").append(scene).append("&");
            sb.append("value=").append(value);
            String url = sb.toString();
            Logger.log("transform", "url--" + url);
            HttpClient.get(url, new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    Logger.log("transform", "report success, scene=" + scene + ", res--" + response);
                }

                @Override
                public void onError(String errorMsg) {
                    Logger.log("transform", "report error, scene=" + scene + ", error--" + errorMsg);
                }
            });
        } catch (Exception e) {
            Logger.log("transform", "report fail--" + e);
        }
    }

    public boolean isRetentionDay1(long firstDayMillis) {
        return daysSince(firstDayMillis) == 1;
    }

    public boolean isRetentionDay2(long firstDayMillis) {
        return daysSince(firstDayMillis) == 2;
    }

    public boolean isRetentionDay3(long firstDayMillis) {
        return daysSince(firstDayMillis) == 3;
    }

    /**
     * Calendar days from the day of firstDayMillis to today (local time).
     */
    private static long daysSince(long firstDayMillis) {
        Calendar first = startOfDay(firstDayMillis);
        Calendar today = startOfDay(System.currentTimeMillis());
        // Rounding absorbs days of 23 or 25 hours at clock changes, where the raw quotient is
        // about 0.96 or 1.04. A start at 23:30 yesterday with now at 00:10 gives 1, though only 40
        // minutes have passed; a future start gives a negative count.
        return Math.round((today.getTimeInMillis() - first.getTimeInMillis()) / 86400000.0);
    }

    private static Calendar startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
