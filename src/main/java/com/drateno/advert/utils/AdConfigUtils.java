/*
 * Reads ad settings from OnlineConfigManager's in-memory config, falling back to the default given
 * here when a key is absent. A switch counts as on only for the exact string "on". Intervals are
 * stored in seconds and returned in milliseconds. It also checks the device locale against the
 * Chinese-users-only switch, checks whether the app is debuggable, and picks the channel code,
 * preferring a stored preference.
 */
package com.drateno.advert.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.drateno.advert.onlineconfig.OnlineConfigHelper.AdPlatform;
import com.drateno.onlineconfig.OnlineConfigManager;
import com.drateno.sdk.kit.CommonUtils;
import com.drateno.sdk.kit.PreferenceUtils;

import java.util.Locale;

/**
 * The ad switches and intervals of the online config.
 */
public class AdConfigUtils {

    private static boolean isOn(String key, String defaultValue) {
        // Case-sensitive: "ON" or "true" count as off.
        return "on".equals(OnlineConfigManager.getInstance().getConfigValue(key, defaultValue));
    }

    /** Seconds in the config, milliseconds out. */
    private static long seconds(String key, String defaultValue) {
        // For example, "30" becomes 30000.
        return CommonUtils.parseLong(OnlineConfigManager.getInstance().getConfigValue(key, defaultValue)) * 1000;
    }

    public static boolean isAdEnabled(AdPlatform platform) {
        // The key is the enum name plus "Switch", e.g. Platform_BannerAdSwitch; a missing key
        // means on.
        return isOn(platform.name() + "Switch", "on");
    }

    public static long getInterstitialInterval() {
        return seconds("Platform_InterstitialAdInterval", "0");
    }

    public static long getNativeInterval() {
        return seconds("Platform_NativeAdInterval", "0");
    }

    public static long getBannerSwitchInterval() {
        // Defaults to 30 s, which is 30000 ms, while the other two intervals default to 0.
        return seconds("Platform_BannerAdSwitchInterval", "30");
    }

    /**
     * True when ads are for simplified-Chinese devices only and this device is not one.
     */
    public static boolean isChineseUsersOnly(Context context) {
        // Configuration.getLocales exists only from API 24; older releases use the locale field.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? context.getResources().getConfiguration().getLocales().get(0)
                : context.getResources().getConfiguration().locale;
        // Only language zh with country CN counts; zh-TW, or zh with no country, does not.
        boolean chinese = "zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry());
        // With the switch off, which is the default, this is false on every device.
        return isOn("Platform_ChineseUsersOnly", "off") && !chinese;
    }

    public static boolean shouldRequestPermissions() {
        return isOn("Platform_RequestPermissions", "off");
    }

    public static boolean isTestMode() {
        return isOn("Platform_TestMode", "off");
    }

    public static boolean isErrorReportEnabled() {
        return isOn("Platform_ErrorReportSwitch", "on");
    }

    public static boolean isDebugMode(Context context) {
        // Reads the debuggable flag from the application info's bit mask, not from the online
        // config.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The "ChannelCode" preference, else the online config's channel code.
     */
    public static String getChannelCode(Context context) {
        String channelCode = PreferenceUtils.getString(context, "ChannelCode");
        // An empty or missing preference falls back to the channel code of the last applied
        // config, which is "" until a config is applied.
        return TextUtils.isEmpty(channelCode) ? OnlineConfigManager.channelCode : channelCode;
    }
}
