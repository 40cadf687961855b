/*
 * Serves one ad list type for AdListManager. run looks in the manager's per-type cache first, and
 * otherwise sends the getAdList URL with HttpClient.get. AdsCallback parses the answer on the main
 * thread, the full list is cached under the type, and deliver trims a copy of it.
 * RecommendInfoTask reuses AdsCallback, so changing how it parses or which codes it gives also
 * changes the icon list.
 */
package mp.sdk.internal.core.net.service;

import com.talretia.game.mpsdk.base.Ad;
import com.talretia.game.mpsdk.base.MpsdkApi;
import com.talretia.game.mpsdk.base.OnGetAdListListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.report.AccountManager;
import mp.sdk.internal.core.net.HttpClient;
import mp.sdk.internal.core.util.GameConfig;
import mp.sdk.internal.core.util.HttpCallback;
import mp.sdk.internal.core.util.Logger;

/**
 * Gets one type of ad list ("esa", "excitation", "mp_banner", "suggest"). Without isRefresh the
 * list kept from the last answer of that type is served when there is one. The listener and the
 * manager's ad list observer get at most num ads (num <= 0: all of them).
 */
public class AdListTask implements Runnable {
    public final AdListManager manager;
    public final String type;
    public final boolean isRefresh;
    /**
     * num is sent to the server as is and also caps what deliver hands out: num 3 with 5 ads gives
     * the first 3, and num 0 gives all 5.
     */
    public final int num;
    public final OnGetAdListListener listener;

    public AdListTask(AdListManager manager, String type, boolean isRefresh, int num, OnGetAdListListener listener) {
        this.manager = manager;
        this.type = type;
        this.isRefresh = isRefresh;
        this.num = num;
        this.listener = listener;
    }

    @Override
    public void run() {
        List<Ad> cached = manager.adListCache.get(type);
        // An empty cached list still counts as a hit. A failed request stores nothing, so the next
        // call for that type asks the server again.
        if (!isRefresh && cached != null) {
            Logger.log("ad", "getAdList--cache, type=" + type);
            deliver(cached);
            return;
        }
        String openId = AccountManager.AccountManagerHolder.INSTANCE.manager.getAccount().getOpenId();
        StringBuffer buffer = new StringBuffer("https://ad.example");
        buffer.append("/MiniGameAd/data/getAdList.action?");
        buffer.append("gameId=").append(GameConfig.getGameId()).append("&");
        // Values are appended unencoded. HttpClient.send percent-encodes spaces and non-ASCII
        // characters but leaves '&' and '=' as they are. A null openId is sent empty, not as the
        // text null.
        buffer.append("openId=").append(openId == null ? "" : openId).append("&");
        buffer.append("type=").append(type).append("&");
        buffer.append("num=").append(num);
        String url = buffer.toString();
        Logger.log("ad", "url--" + url);
        HttpClient.get(url, new AdsCallback() {
            @Override
            void onAds(List<Ad> ads) {
                // The whole list is cached, not the trimmed one, so a later call with a larger num
                // can still be served from the cache.
                manager.adListCache.put(type, ads);
                deliver(ads);
            }

            @Override
            void onFail(String code, String msg) {
                fail(code, msg);
            }
        });
    }

    private void deliver(List<Ad> ads) {
        // The listener and the observer share one new list, never the cached list or a subList
        // view of it: num 2 with 5 cached ads gives a new list of 2.
        List<Ad> result = new ArrayList<>(num > 0 && ads.size() > num ? ads.subList(0, num) : ads);
        if (listener != null) {
            listener.onSuccess(result);
        }
        // The field is read once into a local because, being volatile, it may be replaced between
        // the check and the call.
        OnGetAdListListener observer = manager.adListObserver;
        if (observer != null) {
            observer.onSuccess(result);
        }
    }

    /**
     * Failures go only to the asking listener. The observer hears nothing.
     */
    private void fail(String code, String msg) {
        Logger.log("ad", "getAdList fail, type=" + type + ", code=" + code + ", msg=" + msg);
        if (listener != null) {
            listener.onError(code, msg);
        }
    }

    /**
     * Reads an ad list answer {"error":0,"data":[...]}: its ads, or the MpsdkApi code of what is wrong with it.
     */
    abstract static class AdsCallback implements HttpCallback {
        abstract void onAds(List<Ad> ads);

        abstract void onFail(String code, String msg);

        @Override
        public void onSuccess(String response) {
            Logger.log("ad", "response--" + response);
            // This runs on the main thread, where HttpClient posts answers. Any nonzero error
            // fails with FAIL. A body that is not JSON, or that lacks "error" or "data", ends in
            // the catch with ERROR_JSON.
            if (response == null || response.isEmpty()) {
                onFail(MpsdkApi.MP_CALLBACK_CODE_ERROR_RESPONSE_IS_NULL, "response is null");
                return;
            }
            List<Ad> ads = new ArrayList<>();
            try {
                JSONObject root = new JSONObject(response);
                int error = root.getInt("error");
                if (error != 0) {
                    onFail(MpsdkApi.MP_CALLBACK_CODE_FAIL, "error=" + error);
                    return;
                }
                JSONArray data = root.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    ads.add(new Ad(data.getJSONObject(i)));
                }
            } catch (JSONException e) {
                onFail(MpsdkApi.MP_CALLBACK_CODE_ERROR_JSON, "bad response: " + e.getMessage());
                return;
            }
            // This is reached only when every element parsed, so a failure part-way through
            // delivers no ads at all.
            onAds(ads);
        }

        @Override
        public void onError(String errorMsg) {
            // Non-200 codes, IO errors and runtime exceptions from HttpClient.send all arrive here
            // as text and map to FAIL.
            onFail(MpsdkApi.MP_CALLBACK_CODE_FAIL, errorMsg);
        }
    }
}
