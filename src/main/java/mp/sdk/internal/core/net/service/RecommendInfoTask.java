/*
 * Requests the icon ad list for the current account through HttpClient.get and parses it with
 * AdListTask.AdsCallback. Answers therefore arrive on the main thread with the same error codes as
 * the other ad lists. The manager's cache is neither read nor written, and no count limit is
 * applied to the list.
 */
package mp.sdk.internal.core.net.service;

import com.talretia.game.mpsdk.base.Ad;
import com.talretia.game.mpsdk.base.OnGetIconAdListener;

import java.util.List;

import app.report.AccountManager;
import mp.sdk.internal.core.net.HttpClient;
import mp.sdk.internal.core.util.GameConfig;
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
        // A null openId goes out as an empty value. getAccount() itself must not return null here.
        String openId = AccountManager.AccountManagerHolder.INSTANCE.manager.getAccount().getOpenId();
        StringBuffer buffer = new StringBuffer("https://ad.example");
        buffer.append("/MiniGameAd/data/getIconAdList.action?");
        buffer.append("gameId=").append(GameConfig.getGameId()).append("&");
        buffer.append("openId=").append(openId == null ? "" : openId);
        String url = buffer.toString();
        Logger.log("ad", "url--" + url);
        HttpClient.get(url, new AdListTask.AdsCallback() {
            @Override
            void onAds(List<Ad> ads) {
                if (listener != null) {
                    listener.onSuccess(ads);
                }
                // The observer is read once into a local because the volatile field may change
                // between the check and the call.
                OnGetIconAdListener observer = manager.iconAdObserver;
                if (observer != null) {
                    observer.onSuccess(ads);
                }
            }

            @Override
            void onFail(String code, String msg) {
                fail(code, msg);
            }
        });
    }

    /**
     * Failures reach only the asking listener, not the icon ad observer.
     */
    private void fail(String code, String msg) {
        Logger.log("ad", "getIconAdList fail, code=" + code + ", msg=" + msg);
        if (listener != null) {
            listener.onError(code, msg);
        }
    }
}
