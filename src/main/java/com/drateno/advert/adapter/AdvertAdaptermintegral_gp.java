/*
 * Connects the Mintegral interstitial-video and rewarded-video handlers to the AdNetworkAdapter
 * contract under the code "mintegral_gp". initSDK reads the app id and key from online config and
 * starts the SDK. initInterstitialAdvert and initVideoAdvert each read a unit id and create a
 * handler wired to one of the two listener fields. A reload call stores the caller's load
 * listener, checks the config and starts a load, and the SDK later answers through the listener
 * fields, which forward to the stored callbacks. setPrivacy must come before initSDK for consent
 * to reach the SDK, and the init methods must come before reload or show, otherwise those calls
 * report "uninitialized".
 */
package com.drateno.advert.adapter;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.drateno.advert.AdEventListener;
import com.drateno.advert.AdLoadListener;
import com.drateno.advert.AdNetworkAdapter;
import com.drateno.advert.onlineconfig.OnlineConfigHelper;
import com.drateno.advert.onlineconfig.OnlineConfigHelper.AdPlatform;
import com.drateno.sdk.kit.LogUtils;
import com.drateno.sdk.kit.PrivacySettings;

import java.util.Map;

import static com.drateno.advert.onlineconfig.OnlineConfigHelper.AdPlatform.Platform_InterstitialAd;
import static com.drateno.advert.onlineconfig.OnlineConfigHelper.AdPlatform.Platform_VideoAd;

public class AdvertAdaptermintegral_gp extends AdNetworkAdapter {
    /**
     * Filled from online config: appId and appKey by initSDK, the unit ids by the two init
     * methods; if any stays empty, checkAdConfig fails for the matching ad type.
     */
    private String appId, appKey, rewardUnitId, interstitialUnitId;

    /**
     * Only initSDK reads this, so consent given after initSDK has run is never passed to the SDK.
     */
    private PrivacySettings consentInfo;

    /**
     * Each reload or show call replaces its callback, so SDK events go to the most recent caller;
     * the listeners null-check them because SDK events can arrive before any caller has
     * registered.
     */
    private AdLoadListener rewardLoadCallback;
    private AdEventListener rewardCallback;
    private AdEventListener interstitialCallback;
    private AdLoadListener interstitialLoadCallback;

    /**
     * Stays null when no interstitial unit id is configured, and in that case the load and show
     * paths report "uninitialized" instead of touching the SDK.
     */
    private MTGInterstitialVideoHandler interstitialVideoHandler;
    private MTGRewardVideoHandler rewardVideoHandler;

    @Override
    public String getAdvertCode() {
        return "mintegral_gp";
    }

    @Override
    public void initInterstitialAdvert(Activity activity) {
        interstitialUnitId = OnlineConfigHelper.getConfigValue(Platform_InterstitialAd, getAdvertCode(), "ad_mintegral_gp_interstitialUnitId");

        if (TextUtils.isEmpty(interstitialUnitId)) {
            LogUtils.log("mintegral_gp interUnitId is null");
            return;
        }
        LogUtils.log("mintegral_gp interUnitId :  " + interstitialUnitId);
        // The listener is attached once, when the handler is created; calling init again builds a
        // new handler and drops the old one.
        interstitialVideoHandler = new MTGInterstitialVideoHandler(activity, interstitialUnitId);
        interstitialVideoHandler.setInterstitialVideoListener(interstitialVideoListener);
    }

    @Override
    public void initVideoAdvert(Activity activity) {
        rewardUnitId = OnlineConfigHelper.getConfigValue(Platform_VideoAd, getAdvertCode(), "ad_mintegral_gp_rewardUnitId");

        if (TextUtils.isEmpty(rewardUnitId)) {
            LogUtils.log("mintegral_gp videoUnitId is null");
            return;
        }
        LogUtils.log("mintegral_gp videoUnitId :  " + rewardUnitId);
        rewardVideoHandler = new MTGRewardVideoHandler(activity, rewardUnitId);
        rewardVideoHandler.setRewardVideoListener(rewardVideoListener);
    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        // False both when no handler exists and when the handler has not finished loading an ad.
        return interstitialVideoHandler != null && interstitialVideoHandler.isReady();
    }

    @Override
    public boolean videoAdvertIsLoaded(Activity activity) {
        return rewardVideoHandler != null && rewardVideoHandler.isReady();
    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, AdLoadListener callback) {
        LogUtils.log("mintegral_gp reloadInterstitialAdvert...");
        // Stored before validation, so a later SDK load result goes to this caller rather than to
        // an earlier one.
        interstitialLoadCallback = callback;
        // On failure checkAdConfig has already called onAdLoadFailed with kind 5, so nothing more
        // is reported here.
        if (!checkAdConfig(Platform_InterstitialAd, callback, null)) {
            return;
        }

        if (interstitialVideoHandler == null) {
            callback.onAdLoadFailed(0, 0, "uninitialized", getAdvertCode());
            return;
        }

        // Returns at once; the result arrives later through interstitialVideoListener as
        // onVideoLoadSuccess or onVideoLoadFail.
        interstitialVideoHandler.load();
    }

    @Override
    public void showInterstitialAdvert(Activity activity, AdEventListener callback) {
        interstitialCallback = callback;
        LogUtils.log("mintegral_gp showIntersititalAdvert...");
        if (interstitialVideoHandler == null) {
            callback.onAdError(0, "uninitialized", getAdvertCode());
            return;
        }

        // A handler that is not ready reports error 3 at once and does not start a load; the
        // caller has to call reloadInterstitialAdvert itself.
        if (interstitialVideoHandler.isReady()) {
            interstitialVideoHandler.show();
        } else {
            callback.onAdError(3, "The AD has not been cached successfully, try again later.", getAdvertCode());
        }
    }

    @Override
    public void reloadVideoAdvert(Activity activity, AdLoadListener callback) {
        rewardLoadCallback = callback;
        LogUtils.log("mintegral_gp reloadVideoAdvert...");
        if (!checkAdConfig(Platform_VideoAd, callback, null)) {
            return;
        }

        if (rewardVideoHandler == null) {
            callback.onAdLoadFailed(0, 0, "uninitialized", getAdvertCode());
            return;
        }

        rewardVideoHandler.load();
    }

    @Override
    public void showVideoAdvert(Activity activity, AdEventListener callback) {
        rewardCallback = callback;
        LogUtils.log("mintegral_gp showVideoAdvert...");
        if (rewardVideoHandler == null) {
            callback.onAdError(0, "uninitialized", getAdvertCode());
            return;
        }

        if (rewardVideoHandler.isReady()) {
            rewardVideoHandler.show("1");
        } else {
            callback.onAdError(3, "The AD has not been cached successfully, try again later.", getAdvertCode());
        }


    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void setPrivacy(PrivacySettings consentInfo,Activity activity) {
        // Only stored; it takes effect the next time initSDK runs.
        this.consentInfo = consentInfo;
    }
    /**
     * Translates interstitial SDK callbacks into the adapter's codes: video load success becomes
     * onAdLoaded, load failure becomes onAdLoadFailed kind 6, show becomes event 4, click becomes
     * event 2, close becomes event 0 and show failure becomes onAdError 0.
     */
    private InterstitialVideoListener interstitialVideoListener = new InterstitialVideoListener() {
        @Override
        public void onLoadSuccess(String unitId) {
            // Only logs; the load callback is released by onVideoLoadSuccess alone.
            LogUtils.log("mintegral_gp InterstitialVideo onLoadSuccess");
        }

        @Override
        public void onVideoLoadSuccess(String unitId) {
            LogUtils.log("mintegral_gp InterstitialVideo onVideoLoadSuccess");
            if (interstitialLoadCallback != null)
                interstitialLoadCallback.onAdLoaded(getAdvertCode());
        }

        @Override
        public void onVideoLoadFail(String message) {
            LogUtils.log("mintegral_gp InterstitialVideo onInterstitialVideoLoadFail, message: " + message);
            if (interstitialLoadCallback != null)
                interstitialLoadCallback.onAdLoadFailed(6, 0, message, getAdvertCode());
        }

        @Override
        public void onAdShow() {
            LogUtils.log("mintegral_gp InterstitialVideo onAdShow");
            if (interstitialCallback != null)
                interstitialCallback.onEvent(4, getAdvertCode());
        }

        @Override
        public void onAdClose(boolean isCompleteView) {
            LogUtils.log("mintegral_gp InterstitialVideo onAdClose, isCompleteView: " + isCompleteView);
            // Close is reported as event 0 whether or not the video was watched to the end;
            // isCompleteView is only logged.
            if (interstitialCallback != null)
                interstitialCallback.onEvent(0, getAdvertCode());
        }

        @Override
        public void onShowFail(String message) {
            LogUtils.log("mintegral_gp InterstitialVideo onShowFail, message: " + message);
            if (interstitialCallback != null)
                interstitialCallback.onAdError(0, message, getAdvertCode());
        }

        @Override
        public void onVideoAdClicked(String unitId) {
            LogUtils.log("mintegral_gp InterstitialVideo onVideoAdClicked");
            if (interstitialCallback != null)
                interstitialCallback.onEvent(2, getAdvertCode());
        }

        @Override
        public void onVideoComplete(String unitId) {
            // Unlike the rewarded listener, completion of an interstitial produces no event.
            LogUtils.log("mintegral_gp InterstitialVideo onVideoComplete");
        }

        @Override
        public void onEndcardShow(String unitId) {
            LogUtils.log("mintegral_gp InterstitialVideo onEndcardShow");

        }
    };

    /**
     * Uses the same mapping as the interstitial listener, and also reports video completion as
     * event 5.
     */
    private RewardVideoListener rewardVideoListener = new RewardVideoListener() {

        @Override
        public void onVideoLoadSuccess(String unitId) {

            LogUtils.log("mintegral_gp RewardVideo onVideoLoadSuccess");
            if (rewardLoadCallback != null)
                rewardLoadCallback.onAdLoaded(getAdvertCode());
        }

        @Override
        public void onLoadSuccess(String unitId) {
            LogUtils.log("mintegral_gp RewardVideo onLoadSuccess");

        }

        @Override
        public void onVideoLoadFail(String message) {
            LogUtils.log("mintegral_gp RewardVideo onVideoLoadFail, message: " + message);
            if (rewardLoadCallback != null)
                rewardLoadCallback.onAdLoadFailed(6, 0, message, getAdvertCode());
        }

        @Override
        public void onAdShow() {
            LogUtils.log("mintegral_gp RewardVideo onAdShow");
            if (rewardCallback != null)
                rewardCallback.onEvent(4, getAdvertCode());
        }

        @Override
        public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
            LogUtils.log("mintegral_gp RewardVideo onAdClose, isCompleteView:" + isCompleteView + ", RewardName: " + rewardName + ", RewardAmout: " + rewardAmount);
            // Close is event 0 no matter what isCompleteView, the reward name or the reward amount
            // say; those three are only logged.
            if (rewardCallback != null)
                rewardCallback.onEvent(0, getAdvertCode());
        }

        @Override
        public void onShowFail(String message) {
            LogUtils.log("mintegral_gp RewardVideo onShowFail, message: " + message);
            if (rewardCallback != null)
                rewardCallback.onAdError(0, message, getAdvertCode());
        }

        @Override
        public void onVideoAdClicked(String unitId) {
            LogUtils.log("mintegral_gp RewardVideo onVideoAdClicked");
            if (rewardCallback != null)
                rewardCallback.onEvent(2, getAdvertCode());
        }

        @Override
        public void onVideoComplete(String unitId) {
            LogUtils.log("mintegral_gp RewardVideo onVideoComplete, message: " + unitId);
            // Event 5 is the only completion signal the rewarded caller receives.
            if (rewardCallback != null)
                rewardCallback.onEvent(5, getAdvertCode());
        }

        @Override
        public void onEndcardShow(String unitId) {
            LogUtils.log("mintegral_gp RewardVideo onEndcardShow");
        }
    };

    @Override
    public void initSDK(Activity activity) {
        // The video platform's config is read first, and the interstitial platform's config is
        // used only when both values from it are empty.
        appId = OnlineConfigHelper.getConfigValue(Platform_VideoAd, getAdvertCode(), "ad_mintegral_gp_appid");
        appKey = OnlineConfigHelper.getConfigValue(Platform_VideoAd, getAdvertCode(), "ad_mintegral_gp_appkey");
        // Example: video config gives an appId but an empty appKey; the && needs both empty, so
        // there is no fallback, and the check below logs and returns without starting the SDK.
        if (TextUtils.isEmpty(appId) && TextUtils.isEmpty(appKey)) {
            appId = OnlineConfigHelper.getConfigValue(Platform_InterstitialAd, getAdvertCode(), "ad_mintegral_gp_appid");
            appKey = OnlineConfigHelper.getConfigValue(Platform_InterstitialAd, getAdvertCode(), "ad_mintegral_gp_appkey");
        }

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            LogUtils.log("mintegral_gp AppID or AppKey is null");
            return;
        }

        LogUtils.log("mintegral_gp AppID:  " + appId + ", AppKey: " + appKey);
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        // pass the user's GDPR consent on to the SDK
        if (consentInfo!=null &&consentInfo.hasUserConsent()) {
            sdk.setUserPrivateInfoType(activity,
                    "authority_all_info",
                    1);
            sdk.setConsentStatus(activity, 1);
        }
        // The SDK builds the configuration map from the id and key, and it is initialised with the
        // Application rather than the Activity.
        Map<String, String> map = sdk.getMTGConfigurationMap(appId, appKey);
        sdk.init(map, activity.getApplication());
    }


    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    /**
     * Returns false when appId, appKey or the unit id for the given type is empty, and then
     * reports kind 5 with an empty message to whichever listener is non-null; any other platform
     * type passes. Example: Platform_VideoAd with rewardUnitId null calls
     * callback.onAdLoadFailed(5, 0, "", "mintegral_gp").
     */
    public boolean checkAdConfig(AdPlatform type, AdLoadListener callback, AdEventListener callbackAd) {
        boolean checkResult = true;
        if (type == Platform_InterstitialAd) {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(interstitialUnitId))
                checkResult = false;
        } else if (type == Platform_VideoAd) {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(rewardUnitId))
                checkResult = false;
        }
        if (!checkResult) {
            if (callback != null)
                callback.onAdLoadFailed(5, 0, "", getAdvertCode());
            if (callbackAd != null)
                callbackAd.onAdError(5, "", getAdvertCode());
        }
        return checkResult;
    }
}
