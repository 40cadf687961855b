/*
 * Logs the outcome of an install-package report under the "report" tag, giving the server response
 * on success and the error text on failure; it keeps no state.
 */
package app.report;

import mp.sdk.internal.core.util.HttpCallback;
import mp.sdk.internal.core.util.Logger;

public class ApkInstallCallback implements HttpCallback {

    public ApkInstallCallback(ReportManager reportManager) {
    }

    @Override
    public void onSuccess(String response) {
        Logger.log("report", "上报安装包信息事件成功. res---" + response);
    }

    @Override
    public void onError(String errorMsg) {
        Logger.log("report", "error--" + errorMsg);
    }
}
