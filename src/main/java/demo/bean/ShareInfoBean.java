package demo.bean;

/**
 * What the game page asks to share. qrcodeUrl is a data URL ("data:image/png;base64,...") used by
 * the QR poster share.
 */
public class ShareInfoBean {

    private String title;
    private String text;
    private String url;
    private String imageUrl;
    private String qrcodeUrl;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    @Override
    public String toString() {
        return "ShareInfoBean{title='" + title + "', text='" + text + "', url='" + url
                + "', imageUrl='" + imageUrl + "'}";
    }
}
