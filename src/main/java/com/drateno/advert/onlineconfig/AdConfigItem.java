package com.drateno.advert.onlineconfig;

import org.json.JSONObject;

/**
 * One network of an ad type's control list: its advert code, ratio and show cap, plus that
 * network's own keys.
 */
public class AdConfigItem {
    private final JSONObject values;

    public AdConfigItem(JSONObject values) {
        this.values = values;
    }

    public String getAdvertCode() {
        return getValue("advertCode");
    }

    public String getRatio() {
        return getValue("ratio");
    }

    /**
     * Numbers come back as text too; callers parse them.
     */
    public String getMaxShowTimes() {
        return getValue("maxShowTimes");
    }

    public String getValue(String key) {
        // A missing key gives ""; optString gives a number or boolean as its text.
        return values.optString(key, "");
    }
}
