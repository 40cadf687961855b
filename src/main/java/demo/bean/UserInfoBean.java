package demo.bean;

/**
 * The WeChat profile (sns/userinfo answer); only the fields the app reads.
 */
public class UserInfoBean {

    private String nickname;
    private String headimgurl;

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
