/*
 * Mutable holder for the restriction config. level is its only value with a getter; the rest are
 * set one by one and are seen together only through toString. IpArea is an inner, non-static
 * class, so each instance keeps a reference to the VerConfig it was made from, and its own
 * toString is embedded in the outer one.
 */
package com.talretia.game.mpsdk.base;

/**
 * Function restriction config. Level 0 is the highest restriction, 1 the middle, 2 the lowest.
 */
public class VerConfig {
    /**
     * This is an int, so a config whose level was never set reads as 0, the highest restriction.
     */
    private int level;
    private IpArea ipArea;
    private String ipAddr;
    private String serverTime;
    private String codeVer;
    private String status;
    private String timeLimit;
    private String verConfigJsonData;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setIpArea(IpArea ipArea) {
        this.ipArea = ipArea;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public void setCodeVer(String codeVer) {
        this.codeVer = codeVer;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimeLimit(String timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setVerConfigJsonData(String verConfigJsonData) {
        this.verConfigJsonData = verConfigJsonData;
    }

    @Override
    public String toString() {
        // ipArea prints through IpArea.toString, or as "null" when unset. verConfigJsonData is
        // printed whole.
        return "VerConfig{level=" + level
                + ", ipArea=" + ipArea
                + ", ipAddr=" + ipAddr
                + ", serverTime=" + serverTime
                + ", codeVer=" + codeVer
                + ", status=" + status
                + ", timeLimit=" + timeLimit
                + ", verConfigJsonData=" + verConfigJsonData + "}";
    }

    /**
     * Where the server places the caller's IP. Made through an existing config
     * (verConfig.new IpArea()).
     */
    public class IpArea {
        private String country;
        private String province;
        private String city;

        public void setCountry(String country) {
            this.country = country;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setCity(String city) {
            this.city = city;
        }

        @Override
        public String toString() {
            // Any part that was never set prints as "null".
            return "IpArea{country=" + country + ", province=" + province + ", city=" + city + "}";
        }
    }
}
