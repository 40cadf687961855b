package mp.sdk.internal.core.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talretia.game.mpsdk.utils.MpsdkNativeUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import mp.sdk.internal.core.util.HttpCallback;

/**
 * SDK requests and JSON helpers. Requests run off the main thread, answers come back on it.
 */
public class HttpClient {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "mpsdk-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Application context of the current activity, null before init.
     */
    public static Context getContext() {
        return MpsdkNativeUtils.activity == null ? null : MpsdkNativeUtils.activity.getApplicationContext();
    }

    /**
     * Points the url at the server named by the system property "mpsdk.server", when it is set.
     */
    public static String resolve(String url) {
        String server = System.getProperty("mpsdk.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        if (url.startsWith("/")) {
            return server + url;
        }
        int scheme = url.indexOf("://");
        if (scheme >= 0) {
            int path = url.indexOf('/', scheme + 3);
            return server + (path >= 0 ? url.substring(path) : "");
        }
        return url;
    }

    /**
     * GET; an HTTP 200 body goes to onSuccess, anything else to onError.
     */
    public static void get(final String url, final HttpCallback cb) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                send(url, null, cb);
            }
        });
    }

    /**
     * Sends on the calling thread: a GET without a body, else a form POST. The answer comes back on
     * the main thread. As a device's connection does, spaces and non-ASCII characters of the path and
     * query go out percent-encoded; '&', '=' and escapes already there stay as they are.
     */
    public static void send(String url, String formBody, HttpCallback cb) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) HttpUrl.get(resolve(url)).url().openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (formBody != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(formBody.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                answer(cb, true, readBody(connection.getInputStream()));
            } else {
                answer(cb, false, "http code " + code);
            }
        } catch (IOException | RuntimeException e) {
            answer(cb, false, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A JSON object gives a Map of its values, a JSON array a List of its elements.
     */
    @SuppressWarnings("unchecked")
    public static <T> T parseJson(String json) {
        try {
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                Map<String, Object> map = new LinkedHashMap<>();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, object.get(key));
                }
                return (T) map;
            }
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.get(i));
                }
                return (T) list;
            }
            throw new RuntimeException("not a JSON object or array: " + json);
        } catch (JSONException | NullPointerException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static String toJson(Map map) {
        return new JSONObject(map).toString();
    }

    /**
     * The stream read to its end as UTF-8 text, then closed.
     */
    public static String readBody(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static void answer(final HttpCallback cb, final boolean success, final String text) {
        if (cb == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    cb.onSuccess(text);
                } else {
                    cb.onError(text);
                }
            }
        });
    }
}
