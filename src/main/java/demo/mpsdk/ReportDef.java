package demo.mpsdk;

/**
 * Event ids the app reports through MpsdkMgr.reportEvent.
 */
public class ReportDef {

    //登录请求发出
    public static final int REPORT_LOGINPLATFORM_START = 1001;
    //登录完成
    public static final int REPORT_LOGINPLATFORM_END = 1002;
    //登录失败，原因在reason里
    public static final int REPORT_LOGINPLATFORM_ERROR = 1003;
    //包名和版本
    public static final int REPORT_PKGINFO = 1004;
}
