/*
 * Holds the login account as plain strings, filled one field at a time through setters. Only
 * getLastLoginTime converts its string, parsing it to a long. toString prints all eleven fields,
 * and a fixed serialVersionUID lets serialized copies read back after the class is rebuilt.
 */
package com.talretia.game.mpsdk.base;

import java.io.Serializable;

/**
 * The logged-in account as the login server answers it. It is stored serialized (Base64) under
 * "user_account", so all values are kept as strings.
 */
public class Account implements Serializable {
    /**
     * Changing this value makes Java deserialization reject Account objects written before the
     * change with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String openId;
    private String createTime;
    private String unionId;
    private String sourceOpenId;
    private String lastLoginTime;
    private String shareTime;
    private String sourceType;
    private String sourceId;
    private String ip;
    private String userAttr;
    private String adTag;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setSourceOpenId(String sourceOpenId) {
        this.sourceOpenId = sourceOpenId;
    }

    /**
     * The stored string as a number; 0 when it is missing or not a number.
     */
    public long getLastLoginTime() {
        try {
            // For example, "12345" gives 12345L. A null, empty or non-numeric string makes
            // parseLong throw NumberFormatException, which the catch turns into 0.
            return Long.parseLong(lastLoginTime);
        } catch (Exception e) {
            return 0L;
        }
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setShareTime(String shareTime) {
        this.shareTime = shareTime;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUserAttr() {
        return userAttr;
    }

    public void setUserAttr(String userAttr) {
        this.userAttr = userAttr;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    @Override
    public String toString() {
        // Prints all eleven fields in declaration order, including the six that have setters but
        // no getters, so this is the only way to see those six. Unset fields print as "null".
        return "Account{openId=" + openId
                + ", createTime=" + createTime
                + ", unionId=" + unionId
                + ", sourceOpenId=" + sourceOpenId
                + ", lastLoginTime=" + lastLoginTime
                + ", shareTime=" + shareTime
                + ", sourceType=" + sourceType
                + ", sourceId=" + sourceId
                + ", ip=" + ip
                + ", userAttr=" + userAttr
                + ", adTag=" + adTag + "}";
    }
}
