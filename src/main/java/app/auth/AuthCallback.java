package app.auth;

/**
 * Answer of WxLoginManager.fetchUserInfo: the WeChat nickname and avatar with the raw response,
 * or an error code ("" when the server gave none) and message.
 */
public interface AuthCallback {
    void onSuccess(String nickname, String headImgUrl, String rawResponse);

    void onError(String code, String message);
}
