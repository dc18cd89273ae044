/*
 * Stand-in for the Mintegral ad SDK, an ad service that can't be had here. It plays no ads:
 * it keeps whether init was given an app id and key, which its handlers need before they load.
 */
package com.mintegral.msdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {
    private static final String APP_ID = "appId";
    private static final String APP_KEY = "appKey";

    private boolean initialized;

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(APP_ID, appId);
        map.put(APP_KEY, appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Application application) {
        initialized = !TextUtils.isEmpty(configuration.get(APP_ID)) && !TextUtils.isEmpty(configuration.get(APP_KEY));
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Both privacy setters do nothing here; the real SDK records them.
     */
    public void setUserPrivateInfoType(Context context, String key, int value) {
    }

    public void setConsentStatus(Context context, int status) {
    }
}
