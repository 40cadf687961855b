package demo.bean;

/**
 * The "certification" setting of the SDK config, e.g. {"open":"1","position":"1"}. open "1" turns
 * the real-name check on; position says where it applies ("1" and "3" include login).
 */
public class AdultConfigBean {

    private String open;
    private String position;

    public String getOpen() {
        return open;
    }

    public String getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return "AdultConfigBean{open='" + open + "', position='" + position + "'}";
    }
}
