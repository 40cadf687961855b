package com.talretia.game.mpsdk.base;

import java.util.List;

import mp.sdk.internal.core.util.InstalledApp;

/**
 * Result of an ad task query: an HTTP-like code, the task id and the apps installed during the
 * task (only with code 200).
 */
public class AdTaskInfo {
    private int code;
    private String id;
    private List<InstalledApp> appList;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<InstalledApp> getAppList() {
        return appList;
    }

    public void setAppList(List<InstalledApp> appList) {
        this.appList = appList;
    }
}
