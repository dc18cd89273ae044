/*
 * Implements all five ad callback interfaces and appends one word per callback to a shared list in
 * arrival order. Every ad type uses the same words, shown, clicked and closed, with rewarded for
 * video only. A failure is written as failed: followed by the error code's string form, so a test
 * can check both what the SDK reported and in what order.
 */
package com.drateno.testing;

import com.drateno.advert.callback.BannerCallback;
import com.drateno.advert.callback.InterstitialCallback;
import com.drateno.advert.callback.NativeCallback;
import com.drateno.advert.callback.SplashCallback;
import com.drateno.advert.callback.VideoCallback;
import com.drateno.advert.entity.AdErrorCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The host's ad callbacks, each written down as a word, in the order they come. */
public class Recorder implements InterstitialCallback, VideoCallback, BannerCallback, NativeCallback, SplashCallback {
    /**
     * Wrapped with synchronizedList so each single add, contains or frequency call takes the
     * list's lock.
     */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    /**
     * True if the callback came at least once.
     */
    public boolean has(String call) {
        return calls.contains(call);
    }

    /**
     * Counts every occurrence, e.g. two closed ads of any types give 2 for closed.
     */
    public int count(String call) {
        return Collections.frequency(calls, call);
    }

    private void failed(AdErrorCode error) {
        // The text after failed: is whatever AdErrorCode's toString gives.
        calls.add("failed:" + error);
    }

    @Override public void onInterstitialShowSucceeded() { calls.add("shown"); }
    @Override public void onInterstitialShowFailed(AdErrorCode error) { failed(error); }
    @Override public void onInterstitialClicked() { calls.add("clicked"); }
    @Override public void onInterstitialClosed() { calls.add("closed"); }
    @Override public void onVideoShow() { calls.add("shown"); }
    @Override public void onVideoShowFailed(AdErrorCode error) { failed(error); }
    @Override public void onVideoClicked() { calls.add("clicked"); }
    @Override public void onVideoRewarded() { calls.add("rewarded"); }
    @Override public void onVideoClosed() { calls.add("closed"); }
    @Override public void onBannerShow() { calls.add("shown"); }
    @Override public void onBannerShowFailed(AdErrorCode error) { failed(error); }
    @Override public void onBannerClicked() { calls.add("clicked"); }
    @Override public void onBannerClosed() { calls.add("closed"); }
    @Override public void onNativeShow() { calls.add("shown"); }
    @Override public void onNativeShowFailed(AdErrorCode error) { failed(error); }
    @Override public void onNativeClicked() { calls.add("clicked"); }
    @Override public void onNativeClosed() { calls.add("closed"); }
    @Override public void onSplashShow() { calls.add("shown"); }
    @Override public void onSplashShowFailed(AdErrorCode error) { failed(error); }
    @Override public void onSplashClicked() { calls.add("clicked"); }
    @Override public void onSplashClosed() { calls.add("closed"); }
}
