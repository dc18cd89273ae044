/*
 * Base for one ad network behind AdvertHelper. Subclasses implement the abstract hooks: SDK start,
 * interstitial and video loading and showing, privacy, and lifecycle. The public non-abstract
 * methods wrap those hooks. init applies the shared privacy settings before starting the SDK.
 * loadInterstitial and loadVideo attach a listener that logs each outcome and hands failures to
 * ErrorUploadHelper. Banner, native and splash calls default to having no such ad: loads do
 * nothing, is-loaded checks return false, and show calls report an error straight to the listener.
 */
package com.drateno.advert;

import android.app.Activity;
import android.app.Application;

import com.drateno.advert.entity.AdvertType;
import com.drateno.advert.helper.ErrorUploadHelper;
import com.drateno.advert.open.Yodo1Advert;
import com.drateno.sdk.kit.AdvertListener;
import com.drateno.sdk.kit.LogUtils;
import com.drateno.sdk.kit.PrivacySettings;

/**
 * Stands between AdvertHelper and one ad network. A network implements the abstract methods;
 * the banner, native and splash calls do what a network without that ad type does, and a
 * network that has the type overrides them.
 */
public abstract class AdNetworkAdapter {
    /**
     * Set by setAdvertListener; the base class only stores it, for subclasses to use.
     */
    protected AdvertListener advertListener;

    public abstract String getAdvertCode();

    public abstract void initSDK(Activity activity);

    public abstract void initInterstitialAdvert(Activity activity);

    public abstract void initVideoAdvert(Activity activity);

    public abstract boolean interstitialAdvertIsLoaded(Activity activity);

    public abstract boolean videoAdvertIsLoaded(Activity activity);

    public abstract void reloadInterstitialAdvert(Activity activity, AdLoadListener callback);

    public abstract void showInterstitialAdvert(Activity activity, AdEventListener callback);

    public abstract void reloadVideoAdvert(Activity activity, AdLoadListener callback);

    public abstract void showVideoAdvert(Activity activity, AdEventListener callback);

    public abstract void setPrivacy(PrivacySettings consentInfo, Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onCreateApplication(Application application);

    public abstract void onDestroy(Activity activity);

    public void setAdvertListener(AdvertListener listener, Activity activity) {
        advertListener = listener;
    }

    /**
     * setPrivacy runs before initSDK, so a network sees the consent state before its SDK starts.
     */
    public void init(Activity activity) {
        setPrivacy(Yodo1Advert.getPrivacy(), activity);
        initSDK(activity);
    }

    public String getSdkName() {
        return getAdvertCode();
    }

    /**
     * A network that does not override this reports an empty version.
     */
    public String getSdkVersion() {
        return "";
    }

    public void initInterstitial(Activity activity) {
        initInterstitialAdvert(activity);
    }

    public void initVideo(Activity activity) {
        initVideoAdvert(activity);
    }

    public boolean isInterstitialLoaded(Activity activity) {
        return interstitialAdvertIsLoaded(activity);
    }

    public boolean isVideoLoaded(Activity activity) {
        return videoAdvertIsLoaded(activity);
    }

    public void showInterstitial(Activity activity, AdEventListener listener) {
        showInterstitialAdvert(activity, listener);
    }

    public void showVideo(Activity activity, AdEventListener listener) {
        showVideoAdvert(activity, listener);
    }

    public void loadInterstitial(Activity activity) {
        // A fresh listener per call, bound to this activity and the Interstitial type, so a
        // failure is recorded with both.
        reloadInterstitialAdvert(activity, loadListener(activity, AdvertType.Interstitial));
    }

    public void loadVideo(Activity activity) {
        reloadVideoAdvert(activity, loadListener(activity, AdvertType.Video));
    }

    /**
     * Logs a load and records a failure for the error report.
     */
    private AdLoadListener loadListener(final Activity activity, final AdvertType type) {
        return new AdLoadListener() {
            @Override
            public void onAdLoaded(String advertCode) {
                LogUtils.debug("[AdNetworkAdapter] [" + advertCode + "] " + type + " ad loaded");
            }

            @Override
            public void onAdLoadFailed(int kind, int code, String message, String advertCode) {
                LogUtils.debug("[AdNetworkAdapter] [" + advertCode + "] " + type + " ad failed to load, code: " + code + ", message: " + message);
                // The network's kind, code and message pass through unchanged, together with the
                // type fixed when the listener was made.
                ErrorUploadHelper.getInstance().recordError(activity, advertCode, kind, code, message, type);
            }
        };
    }

    public void initBanner(Activity activity) {
    }

    public void showBanner(Activity activity, AdEventListener listener) {
        // The listener gets onAdError within this call, with code 0 and this network's advert
        // code.
        listener.onAdError(0, "no banner ads", getAdvertCode());
    }

    public void hideBanner(Activity activity) {
    }

    public void removeBanner(Activity activity) {
    }

    public void setBannerAlign(Activity activity, int align) {
    }

    public boolean hasCachedBanner() {
        // Without an override, initBanner caches nothing, so this stays false.
        return false;
    }

    public void initNative(Activity activity) {
    }

    public void loadNative(Activity activity) {
    }

    public boolean isNativeLoaded(Activity activity) {
        return false;
    }

    public void showNative(Activity activity, float x, float y, float width, float height, AdEventListener listener) {
        // Like showBanner, this fails at once with code 0; the position and size are ignored.
        listener.onAdError(0, "no native ads", getAdvertCode());
    }

    public void hideNative(Activity activity) {
    }

    public void showSplash(Activity activity, AdEventListener listener) {
        listener.onAdError(0, "no splash ads", getAdvertCode());
    }
}
