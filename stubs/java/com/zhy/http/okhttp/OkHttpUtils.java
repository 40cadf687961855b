// Stand-in for the OkHttpUtils helper library (com.zhy.http.okhttp); not the real library.
// A thin layer over okhttp3: get()/post() builders whose requests go to HttpClient.resolve(url)
// (so the "mpsdk.server" setting applies), GET params as the query, POST params as a form body.
// Answers come back on the main looper; a non-2xx status goes to onError.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.RequestBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpClient client;

    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
