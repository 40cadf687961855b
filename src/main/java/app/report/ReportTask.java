package app.report;

/**
 * Posted by WxLoginManager 10 s after a login: reports the apks downloaded since the last report.
 */
public class ReportTask implements Runnable {

    public ReportTask(WxLoginManager wxLoginManager) {
    }

    @Override
    public void run() {
        ReportManager.ReportHolder.INSTANCE.reporter.reportDownloadedApks();
    }
}
