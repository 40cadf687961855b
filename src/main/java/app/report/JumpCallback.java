/*
 * Logs the result of an app-jump report under the "report" tag: a fixed line plus the server
 * response on success, or the error text on failure.
 */
package app.report;

import mp.sdk.internal.core.util.HttpCallback;
import mp.sdk.internal.core.util.Logger;

public class JumpCallback implements HttpCallback {

    public JumpCallback(ReportManager reportManager) {
    }

    @Override
    public void onSuccess(String response) {
        Logger.log("report", "上报App跳转事件成功.");
        Logger.log("report", "上报App跳转事件成功. res---" + response);
    }

    @Override
    public void onError(String errorMsg) {
        Logger.log("report", "error--" + errorMsg);
    }

}
