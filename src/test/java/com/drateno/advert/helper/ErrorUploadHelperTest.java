/*
 * Checks how ErrorUploadHelper.recordError builds the error list it saves as a JSON string under
 * the preference key Yodo1ErrorUpdataMsg. One test covers which repeated calls are dropped, and
 * the other covers the type id, description and advice each pair of codes produces.
 */
package com.drateno.advert.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.drateno.advert.entity.AdvertType;
import com.drateno.sdk.kit.PreferenceUtils;
import com.drateno.testing.TestHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the ad-error cache: one entry per network and ad type, and the kinds' types. */
@RunWith(RobolectricTestRunner.class)
public class ErrorUploadHelperTest {
    private Activity activity;
    /**
     * The helper is a process-wide singleton, so its state lives between tests; TestHost.newRun in
     * setUp replaces its error list and recorded keys.
     */
    private final ErrorUploadHelper helper = ErrorUploadHelper.getInstance();

    @Before
    public void setUp() throws Exception {
        // Emptying the cache first keeps entries from earlier tests from shifting the indexes the
        // assertions read.
        TestHost.newRun();
        activity = TestHost.activityWithWifi();
    }

    private JSONArray cached() throws Exception {
        // Parses what recordError saved; JSONArray throws if the stored string is not a JSON
        // array.
        return new JSONArray(PreferenceUtils.getString(activity, "Yodo1ErrorUpdataMsg"));
    }

    @Test
    public void keepsOneErrorPerNetworkAndAdType() throws Exception {
        helper.recordError(activity, "mintegral_gp", 6, 0, "first", AdvertType.Video);
        // Same network and ad type as the line above, so this call is dropped even though its
        // codes differ, and "first" stays.
        helper.recordError(activity, "mintegral_gp", 5, 0, "", AdvertType.Video);
        // A different ad type makes a new key, so this becomes the second entry, with step_id
        // requestInterstitialAD.
        helper.recordError(activity, "mintegral_gp", 6, 0, "other type", AdvertType.Interstitial);

        JSONArray cached = cached();
        assertEquals(2, cached.length());
        assertEquals("first", cached.getJSONObject(0).getString("type_des"));
        assertEquals("requestInterstitialAD", cached.getJSONObject(1).getString("step_id"));
    }

    @Test
    public void kindsMapToErrorTypes() throws Exception {
        // Each network gets its own entry, so the cached indexes 0 to 4 follow these calls in
        // order.
        helper.recordError(activity, "a", 5, 0, "", AdvertType.Video);
        helper.recordError(activity, "b", 6, 0, "no fill", AdvertType.Video);
        helper.recordError(activity, "c", 6, 7, "", AdvertType.Video);
        helper.recordError(activity, "d", 6, 7, "timeout", AdvertType.Video);
        helper.recordError(activity, "e", 2, 7, "other", AdvertType.Banner);

        JSONArray cached = cached();
        assertType(cached.getJSONObject(0), "1000", "缺少参数", "ops");
        assertType(cached.getJSONObject(1), "1003", "no fill", "it");
        assertType(cached.getJSONObject(2), "7", "广告请求失败", "it");
        assertType(cached.getJSONObject(3), "7", "timeout", "it");
        JSONObject other = cached.getJSONObject(4);
        assertEquals("requestBannerAD", other.getString("step_id"));
        // Kind 2 with code 7 gets only its step, and no type fields at all.
        assertFalse(other.has("type_id"));
    }

    private static void assertType(JSONObject error, String typeId, String description, String solver) throws Exception {
        assertEquals(typeId, error.getString("type_id"));
        assertEquals(description, error.getString("type_des"));
        assertEquals(solver, error.getString("advice_solver"));
    }
}
