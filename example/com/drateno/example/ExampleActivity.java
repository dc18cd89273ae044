/*
 * Shows how a host activity drives the ad SDK. onCreate records user consent in the shared privacy
 * settings, then initializes AdvertHelper with the key "demo". onResume and onPause forward the
 * lifecycle to AnalyticsManager. showAds plays a rewarded video, and that video's close callback
 * starts an interstitial. Each callback only prints what happened; the interstitial's close sets
 * adsDone, which RunExample polls to learn that the sequence has ended.
 */
package com.drateno.example;

import android.app.Activity;
import android.os.Bundle;

import com.drateno.advert.callback.InterstitialCallback;
import com.drateno.advert.callback.VideoCallback;
import com.drateno.advert.entity.AdErrorCode;
import com.drateno.advert.helper.AdvertHelper;
import com.drateno.advert.open.Yodo1Advert;
import com.drateno.plugin.dmp.drateno.helper.AnalyticsManager;

/**
 * A host app's part: consent, initialize, analytics from its own lifecycle, and two ads.
 */
public class ExampleActivity extends Activity {
    /**
     * Becomes true only in onInterstitialClosed; a failed video or interstitial show leaves it
     * false.
     */
    public boolean adsDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initialize, so the privacy settings already hold consent when the SDK starts;
        // AdNetworkAdapter.init reads them from Yodo1Advert.getPrivacy().
        Yodo1Advert.getPrivacy().setUserConsent(true);
        AdvertHelper.getInstance().initialize(this, "demo");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        // Reports the pause before the framework's own onPause, the reverse of onResume's order.
        AnalyticsManager.getInstance().onPause(this);
        super.onPause();
    }

    /** A rewarded video, then an interstitial. */
    public void showAds() {
        // Only a closed video leads on to the interstitial; onVideoShowFailed ends the sequence
        // there.
        AdvertHelper.getInstance().showVideoAd(this, new VideoCallback() {
            @Override public void onVideoShow() { System.out.println("video: shown"); }
            @Override public void onVideoShowFailed(AdErrorCode error) { System.out.println("video: failed, " + error); }
            @Override public void onVideoClicked() { System.out.println("video: clicked"); }
            @Override public void onVideoRewarded() { System.out.println("video: rewarded"); }
            @Override public void onVideoClosed() {
                System.out.println("video: closed");
                showInterstitial();
            }
        });
    }

    private void showInterstitial() {
        AdvertHelper.getInstance().showInterstitialAd(this, new InterstitialCallback() {
            @Override public void onInterstitialShowSucceeded() { System.out.println("interstitial: shown"); }
            @Override public void onInterstitialShowFailed(AdErrorCode error) { System.out.println("interstitial: failed, " + error); }
            @Override public void onInterstitialClicked() { System.out.println("interstitial: clicked"); }
            @Override public void onInterstitialClosed() {
                System.out.println("interstitial: closed");
                adsDone = true;
            }
        });
    }
}
