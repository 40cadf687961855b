/*
 * Holds string codes for platform types, such as the mini-game, mpsdk, wx, qq, qq zone, tt, ks,
 * gdt and auto channels; every field is public static.
 */
package demo.def;

public class PlatformTypeDef {

    //小游戏
    public static String PF_XYX = "xyx";

    public static String PF_MPSDK = "mpsdk";

    public static  String PF_WX = "wx";
    public static  String PF_QQ = "qq";
    public static  String PF_PYQ = "pyq";
    public static  String PF_QQKJ = "qqkj";
    public static  String PF_TT = "tt";
    public static  String PF_KS = "ks";
    public static  String PF_GDT = "gdt";
    public static  String PF_AUTO = "auto";
}
