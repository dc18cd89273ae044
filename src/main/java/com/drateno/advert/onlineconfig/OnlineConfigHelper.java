package com.drateno.advert.onlineconfig;

import com.drateno.onlineconfig.OnlineConfigManager;
import com.drateno.sdk.kit.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the ad control lists of the online config.
 */
public class OnlineConfigHelper {

    public enum AdPlatform {
        Platform_InterstitialAd, Platform_VideoAd, Platform_BannerAd, Platform_NativeAd, Platform_SplashAd
    }

    /**
     * A new list each call, in play order, of the networks in the type's control list.
     */
    public static List<AdConfigItem> getConfigItems(AdPlatform platform) {
        List<AdConfigItem> items = new ArrayList<>();
        // Stored under the platform name plus "Control", for example Platform_VideoAdControl. A
        // missing key reads as an empty list.
        String control = OnlineConfigManager.getInstance().getConfigValue(platform.name() + "Control", "[]");
        try {
            JSONArray array = new JSONArray(control);
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws on an entry that is not an object, which ends the loop
                // there.
                items.add(new AdConfigItem(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // The exception stops here; the caller gets the items read before the bad entry,
            // possibly none.
            LogUtils.error("[OnlineConfigHelper] Bad " + platform + " control list: " + e.getMessage());
        }
        return items;
    }

    /**
     * The key of the item whose advert code is the given one, or "" when there is none.
     */
    public static String getConfigValue(AdPlatform platform, String advertCode, String key) {
        // Parses the list again on every call; the first item with that code wins.
        for (AdConfigItem item : getConfigItems(platform)) {
            if (item.getAdvertCode().equals(advertCode)) {
                return item.getValue(key);
            }
        }
        return "";
    }
}
