package config;

/**
 * Ids and server addresses of this game package.
 */
public class PackageConfig {

    public static final String gameId = "10001";

    //与SDK配置中的wxAppId相同
    public static final String wxAppId = "wx5d1f0c3a7b9e2468";

    public static final String qqAppId = "1112233445";

    /**
     * GET gameId, code -> {"error":0,"openid":...,"access_token":...} or {"error":n}.
     */
    public static final String getWXOpenId = "https://login.example/MiniLogin/data/GetWxOpenId.action";
}
