/*
 * Mutable bean with one getter and one setter per field and no other logic. It holds ten strings,
 * two longs and a boolean, which start as null, 0 and false until set.
 */
package com.talretia.game.mpsdk.base;

/**
 * What the game knows about a closed ad: its positions, platform, timing, whether it was clicked
 * and the app it promoted.
 */
public class AdAppInfo {
    /**
     * The two positions are independent strings. Nothing here checks that a sub position belongs
     * to its main position, or that either one is set.
     */
    private String subAdPosition;
    private String mainAdPosition;
    private String adInfo;
    private String appName;
    private String downloadUrl;
    private String icon;
    private String pkgName;
    /**
     * platform and sceneCode are free text, stored and returned exactly as given.
     */
    private String platform;
    private String sceneCode;
    private String description;
    /**
     * The times are plain longs with no unit fixed here and no check that endTime is not before
     * startTime. For example, 1000 and 4000 give endTime - startTime = 3000 in whatever unit the
     * caller used.
     */
    private long startTime;
    private long endTime;
    /**
     * A new info reads as not clicked until setClick(true) is called, because a boolean field
     * starts false.
     */
    private boolean click;

    public String getSubAdPosition() {
        return subAdPosition;
    }

    public void setSubAdPosition(String subAdPosition) {
        this.subAdPosition = subAdPosition;
    }

    public String getMainAdPosition() {
        return mainAdPosition;
    }

    public void setMainAdPosition(String mainAdPosition) {
        this.mainAdPosition = mainAdPosition;
    }

    public String getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(String adInfo) {
        this.adInfo = adInfo;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getSceneCode() {
        return sceneCode;
    }

    public void setSceneCode(String sceneCode) {
        this.sceneCode = sceneCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }
}
