/*
 * Forwards calls to the AnalyticsManager singleton: init passes the activity and app key straight
 * through, and track puts channel and result into a map under those two keys before handing it to
 * the asynchronous event call.
 */
package com.drateno.plugin.dmp.drateno.open;

import android.app.Activity;

import com.drateno.plugin.dmp.drateno.helper.AnalyticsManager;

import java.util.HashMap;

/**
 * The analytics entry point that the ad code calls.
 */
public class DmpTracker {

    public static void init(Activity activity, String appKey) {
        AnalyticsManager.getInstance().init(activity, appKey);
    }

    public static void track(String event, String channel, String result) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("channel", channel);
        info.put("result", result);
        AnalyticsManager.getInstance().trackEventAsync(event, info);
    }
}
