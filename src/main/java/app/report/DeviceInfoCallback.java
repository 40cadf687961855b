/*
 * Logs the outcome of a device-info report under the "report" tag: on success both the device-info
 * string captured at construction and the server response, on failure only the error message.
 */
package app.report;

import mp.sdk.internal.core.util.HttpCallback;
import mp.sdk.internal.core.util.Logger;

public class DeviceInfoCallback implements HttpCallback {

    public final String deviceInfo;

    public DeviceInfoCallback(ReportManager reportManager, String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void onSuccess(String response) {
        Logger.log("report", "上报设备信息" + deviceInfo);
        Logger.log("report", "上报设备信息 res---" + response);
    }

    @Override
    public void onError(String errorMsg) {
        Logger.log("report", "error--" + errorMsg);
    }
}
