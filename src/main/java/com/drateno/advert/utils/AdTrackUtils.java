/*
 * Puts an ad event's advert code, action and ad type into a map under advert_code, action and
 * ad_type, and passes it with the event name to AnalyticsManager's trackEventAsync.
 */
package com.drateno.advert.utils;

import android.content.Context;

import com.drateno.plugin.dmp.drateno.helper.AnalyticsManager;

import java.util.HashMap;

public class AdTrackUtils {

    /**
     * Records an ad's analytics event.
     */
    public static void trackEvent(Context context, String event, String advertCode, String action, String adType) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("advert_code", advertCode);
        info.put("action", action);
        info.put("ad_type", adType);
        AnalyticsManager.getInstance().trackEventAsync(event, info);
    }
}
