// Part of the OkHttpUtils stand-in (see com.zhy.http.okhttp.OkHttpUtils); not the real library.
// Sends one built request with okhttp3 and hands the answer to a Callback on the main looper.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Map;

import mp.sdk.internal.core.net.HttpClient;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    /** The id every callback gets; the builders set no other. */
    private static final int ID = 0;

    private final boolean post;
    private final String url;
    private final Map<String, String> params;

    public RequestCall(boolean post, String url, Map<String, String> params) {
        this.post = post;
        this.url = url;
        this.params = params;
    }

    public <T> void execute(final Callback<T> callback) {
        // HttpClient.resolve rewrites the URL, so the mpsdk.server setting applies, and a null URL
        // reaches onError; the real library sends the URL as given and throws on a null one.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(HttpClient.resolve(url));
        if (httpUrl == null) {
            sendError(callback, null, new IllegalArgumentException("bad url: " + url));
            return;
        }
        Request.Builder builder = new Request.Builder();
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            builder.url(httpUrl).post(form.build());
        } else {
            HttpUrl.Builder query = httpUrl.newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                query.addQueryParameter(param.getKey(), param.getValue());
            }
            builder.url(query.build()).get();
        }
        OkHttpUtils.getClient().newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        sendError(callback, call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // Every callback here gets id 0, whereas the real library passes the id set on
                    // the builder.
                    final T result = callback.parseNetworkResponse(response, ID);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, ID);
                        }
                    });
                } catch (Exception e) {
                    sendError(callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void sendError(final Callback<?> callback, final Call call, final Exception e) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, ID);
            }
        });
    }

    private static void post(Runnable run) {
        new Handler(Looper.getMainLooper()).post(run);
    }
}
