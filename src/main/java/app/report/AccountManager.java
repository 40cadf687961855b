package app.report;

import androidx.annotation.RestrictTo;

import com.talretia.game.mpsdk.base.Account;
import com.talretia.game.mpsdk.utils.MpsdkNativeUtils;

import java.util.Map;

import mp.sdk.internal.core.net.HttpClient;
import mp.sdk.internal.core.util.GameConfig;
import mp.sdk.internal.core.util.HttpCallback;
import mp.sdk.internal.core.util.Logger;
import mp.sdk.internal.core.util.SpStore;

/**
 * @desc : 账户信号相关接口。请求后缓存。
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AccountManager {

    public enum AccountManagerHolder {
        INSTANCE;
        public AccountManager manager;
        AccountManagerHolder() {
            manager = new AccountManager();
        }
    }

    public String adTag = "";
    public String extraCode = "";

    /**
     * 获取投放标记
     */
    public void fetchAdTag() {
        String openId = getAccount().getOpenId();

        if (openId == null || openId.isEmpty()) {
            Logger.log("account", "fetchAdTag--openid is null,Please try again later.");
            return;
        }

        StringBuffer paramsBuf = new StringBuffer("https://videotag.example");
        paramsBuf.append("/MiniVideoTag/data/requestTag/v1?");
        paramsBuf.append("gameId=").append(GameConfig.getGameId()).append("&");
        paramsBuf.append("openId=").append(openId);
        String url = paramsBuf.toString();
        Logger.log("account", "fetchAdTag-url--" + url);

        HttpClient.get(url, new HttpCallback() {

            @Override
            public void onSuccess(String response) {
                Logger.log("account", "fetchAdTag-response--" + response);

                if (response == null || response.isEmpty()) {
                    Logger.log("account", "");
                    return;
                }

                try {
                    Map<String, Object> result = HttpClient.parseJson(response);
                    String codeValue = result.get("code") == null ? "" : result.get("code").toString();
                    extraCode = result.get("code2") == null ? "" : result.get("code2").toString();

                    if (codeValue == null || codeValue.isEmpty()) {
                        Logger.log("account", "");
                        return;
                    }
                    adTag = codeValue;

                    Logger.log("account", "fetchAdTag-success,adTag=" + codeValue);
                } catch (Exception e) {
                    Logger.log("account", "fetchAdTag-error,采用默认值. error--" + e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                Logger.log("account", "fetchAdTag-error--" + error);
            }
        });
    }

    public Account getAccount() {
        Account account = SpStore.Holder.INSTANCE.instance.getAccount();
        if (account != null) {
            return account;
        }

        return new Account();
    }

    public String getOpenId() {
        Account account = SpStore.Holder.INSTANCE.instance.getAccount();
        if (account != null && (account.getOpenId() != null && !account.getOpenId().isEmpty())) {
            return account.getOpenId();
        }

        return MpsdkNativeUtils.getNativeAppOpenId("");
    }

    /**
     * 上报视频观看次数
     */
    public void reportVideoCount() {
        String openId = getAccount().getOpenId();

        if (openId == null || openId.isEmpty()) {
            Logger.log("account", "reportVideoCount--openid is null,Please try again later.");
            return;
        }

        StringBuffer paramsBuf = new StringBuffer("https://videotag.example");
        paramsBuf.append("/MiniVideoTag/data/reportVideoCount/v1?");
        paramsBuf.append("gameId=").append(GameConfig.getGameId()).append("&");
        paramsBuf.append("openId=").append(openId);
        String url = paramsBuf.toString();
        Logger.log("account", "reportVideoCount-url--" + url);

        HttpClient.get(url, new HttpCallback() {

            @Override
            public void onSuccess(String response) {
                Logger.log("account", "reportVideoCount-response--" + response);
            }

            @Override
            public void onError(String error) {
                Logger.log("account", "reportVideoCount-error--" + error);
            }
        });
    }
}
