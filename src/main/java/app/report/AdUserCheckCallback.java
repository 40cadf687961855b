package app.report;

import org.json.JSONObject;

import app.callback.CheckResultCallback;
import mp.sdk.internal.core.util.HttpCallback;
import mp.sdk.internal.core.util.Logger;
import mp.sdk.internal.core.util.SpStore;
import mp.sdk.internal.core.util.Tracker;

public class AdUserCheckCallback implements HttpCallback {

    public final CheckResultCallback callback;

    public AdUserCheckCallback(AccountManager manager, CheckResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) {
        Logger.log("account", "" + response);
        if (response == null || response.isEmpty()) {  //非投放用户
            Logger.log("account", "检查投放用户成功,非投放用户.--无响应内容");
            SpStore.Holder.INSTANCE.instance.setAdUserType(3);

            // the only callback implementation does nothing, a missing one still fails
            if (callback == null) {
                throw null;
            }
            return;
        }
        try {
            JSONObject responseJson = new JSONObject(response);
            int code = responseJson.getInt("code");
            //如果code为2000,说明是投放用户,否则为非投放用户
            if (code == 2000) {
                Logger.log("account", "检查投放用户成功,是投放用户.");
                SpStore.Holder.INSTANCE.instance.setAdUserType(1);
                Tracker.trackEvent("4", "1", "");

                if (callback == null) {
                    throw null;
                }
            } else {
                Logger.log("account", "检查投放用户成功,非投放用户." + " code = " + code + " , message = " + responseJson.optString("message"));
                SpStore.Holder.INSTANCE.instance.setAdUserType(2);
                Tracker.trackEvent("4", "0", "");

                if (callback == null) {
                    throw null;
                }
            }

        } catch (Exception e) {
            Logger.log("account", "" + e);
            SpStore.Holder.INSTANCE.instance.setAdUserType(3);
        }
    }

    @Override
    public void onError(String error) {
        Logger.log("account", "" + error);
        SpStore.Holder.INSTANCE.instance.setAdUserType(3);

        if (callback == null) {
            throw null;
        }
    }
}
