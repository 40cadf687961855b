package mp.sdk.internal.core.util;

import mp.sdk.internal.core.net.HttpClient;

/**
 * One form POST on its own thread; the answer comes back on the main thread like HttpClient.get.
 */
public class PostThread extends Thread {

    private final String url;
    private final String params;
    private final HttpCallback callback;

    public PostThread(String url, String params, HttpCallback cb) {
        this.url = url;
        this.params = params;
        this.callback = cb;
        setDaemon(true);
    }

    @Override
    public void run() {
        HttpClient.send(url, params == null ? "" : params, callback);
    }
}
