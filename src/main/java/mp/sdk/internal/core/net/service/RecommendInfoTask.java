package mp.sdk.internal.core.net.service;

import com.talretia.game.mpsdk.base.Ad;
import com.talretia.game.mpsdk.base.MpsdkApi;
import com.talretia.game.mpsdk.base.OnGetIconAdListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.report.AccountManager;
import mp.sdk.internal.core.net.HttpClient;
import mp.sdk.internal.core.util.GameConfig;
import mp.sdk.internal.core.util.HttpCallback;
import mp.sdk.internal.core.util.Logger;

/**
 * Gets the icon (recommend) ad list, always from the server. The listener and the manager's icon
 * ad observer get the whole list.
 */
public class RecommendInfoTask implements Runnable {
    public final AdListManager manager;
    public final OnGetIconAdListener listener;

    public RecommendInfoTask(AdListManager manager, OnGetIconAdListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        String openId = AccountManager.AccountManagerHolder.INSTANCE.manager.getAccount().getOpenId();
        StringBuffer buffer = new StringBuffer("https://ad.example");
        buffer.append("/MiniGameAd/data/getIconAdList.action?");
        buffer.append("gameId=").append(GameConfig.getGameId()).append("&");
        buffer.append("openId=").append(openId == null ? "" : openId);
        String url = buffer.toString();
        Logger.log("ad", "url--" + url);
        HttpClient.get(url, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.log("ad", "response--" + response);
                if (response == null || response.isEmpty()) {
                    fail(MpsdkApi.MP_CALLBACK_CODE_ERROR_RESPONSE_IS_NULL, "response is null");
                    return;
                }
                List<Ad> ads;
                try {
                    JSONObject root = new JSONObject(response);
                    int error = root.getInt("error");
                    if (error != 0) {
                        fail(MpsdkApi.MP_CALLBACK_CODE_FAIL, "error=" + error);
                        return;
                    }
                    ads = AdListTask.toAds(root.getJSONArray("data"));
                } catch (JSONException e) {
                    fail(MpsdkApi.MP_CALLBACK_CODE_ERROR_JSON, "bad response: " + e.getMessage());
                    return;
                }
                if (listener != null) {
                    listener.onSuccess(ads);
                }
                OnGetIconAdListener observer = manager.iconAdObserver;
                if (observer != null) {
                    observer.onSuccess(ads);
                }
            }

            @Override
            public void onError(String errorMsg) {
                fail(MpsdkApi.MP_CALLBACK_CODE_FAIL, errorMsg);
            }
        });
    }

    private void fail(String code, String msg) {
        Logger.log("ad", "getIconAdList fail, code=" + code + ", msg=" + msg);
        if (listener != null) {
            listener.onError(code, msg);
        }
    }
}
