/*
 * Reads three strings from one JSON object in the constructor and keeps them final, so an Ad never
 * changes after creation. A null object gives three empty strings.
 */
package com.talretia.game.mpsdk.base;

import org.json.JSONObject;

/**
 * One ad of an ad list answer. Missing values are "".
 */
public class Ad {
    private final String aid;
    private final String adid;
    private final String category;

    public Ad(JSONObject json) {
        this.aid = json == null ? "" : json.optString("aid");
        this.adid = json == null ? "" : json.optString("adid");
        this.category = json == null ? "" : json.optString("category");
    }

    public String getAid() {
        return aid;
    }

    public String getAdid() {
        return adid;
    }

    public String getCategory() {
        return category;
    }
}
