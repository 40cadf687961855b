/*
 * Receives the result of the request sent by ReportManager.reportAdContentCensus and logs a fixed
 * success line or the failure message; the response body itself is never logged.
 */
package app.report;

import mp.sdk.internal.core.util.HttpCallback;
import mp.sdk.internal.core.util.Logger;

public class CensusCallback implements HttpCallback {

    public CensusCallback(ReportManager reportManager) {
    }

    @Override
    public void onSuccess(String response) {
        Logger.log("report", "mpsdk--reportAdContentCensusEvent---上报成功");
    }

    @Override
    public void onError(String errorMsg) {
        Logger.log("report", "mpsdk--reportAdContentCensusEvent---上报失败:" + errorMsg);
    }
}
