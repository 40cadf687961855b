/*
 * Logs the outcome of an ad-click report under the "report" tag: on success the ad info given at
 * construction plus the server response, on failure only the error text.
 */
package app.report;

import mp.sdk.internal.core.util.HttpCallback;
import mp.sdk.internal.core.util.Logger;

public class AdClickCallback implements HttpCallback {

    public final String adInfo;

    public AdClickCallback(ReportManager reportManager, String adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public void onSuccess(String response) {
        Logger.log("report", "上报广告点击事件成功." + adInfo);
        Logger.log("report", "上报广告点击事件成功. res---" + response);
    }

    @Override
    public void onError(String errorMsg) {
        Logger.log("report", "error--" + errorMsg);
    }
}
