/*
 * Loads the game's settings once from a JSON resource on the classpath and caches the result for
 * the process. getConfig does the lazy load under the class lock, and the other getters read
 * through it, answering "" when there is no config. Missing string keys come out as "", while
 * mpConfig stays a raw JSON object or null.
 */
package mp.sdk.internal.core.util;

import java.io.InputStream;

import org.json.JSONObject;

import mp.sdk.internal.core.net.HttpClient;

/**
 * Game settings, read once from the classpath file /mpsdk_config.json.
 */
public class GameConfig {

    private static Config config;
    private static boolean loaded;

    /**
     * The settings file; mpConfig is kept as a JSON object.
     */
    public static class Config {
        public String gameId;
        public String gamePath;
        public String wxAppId;
        public String alipayAppId;
        public String buglyAppId;
        public String actReportPF;
        public String actReportPFType;
        public String forceConfigUrl;
        public JSONObject mpConfigJsonObj;
    }

    /**
     * The loaded settings, null when the file is missing or unreadable.
     */
    public static synchronized Config getConfig() {
        if (!loaded) {
            // The flag is set before loading, so a missing or broken file is tried only once and
            // every later call returns the cached null.
            loaded = true;
            config = load();
        }
        return config;
    }

    public static String getGameId() {
        Config c = getConfig();
        return c == null ? "" : c.gameId;
    }

    public static String getGamePath() {
        Config c = getConfig();
        return c == null ? "" : c.gamePath;
    }

    private static Config load() {
        InputStream in = GameConfig.class.getResourceAsStream("/mpsdk_config.json");
        if (in == null) {
            Logger.log("config", "mpsdk_config.json not found");
            return null;
        }
        try {
            JSONObject json = new JSONObject(HttpClient.readBody(in));
            Config c = new Config();
            // With a default given, optString never yields null for these keys, and a non-string
            // value is turned into its string form.
            c.gameId = json.optString("gameId", "");
            c.gamePath = json.optString("gamePath", "");
            c.wxAppId = json.optString("wxAppId", "");
            c.alipayAppId = json.optString("alipayAppId", "");
            c.buglyAppId = json.optString("buglyAppId", "");
            c.actReportPF = json.optString("actReportPF", "");
            c.actReportPFType = json.optString("actReportPFType", "");
            c.forceConfigUrl = json.optString("forceConfigUrl", "");
            // Null when the key is missing or its value is not an object.
            c.mpConfigJsonObj = json.optJSONObject("mpConfig");
            return c;
        } catch (Exception e) {
            Logger.log("config", "mpsdk_config.json unreadable--" + e);
            return null;
        }
    }
}
