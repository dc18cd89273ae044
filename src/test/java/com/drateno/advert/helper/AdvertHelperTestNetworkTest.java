/*
 * Exercises the test network's ad types through the helper: test mode, banner rotation and hiding,
 * native placement and closing, and splash order by saved show counts. The wait helper advances
 * the main looper's clock to cross timed steps without real sleeps, and content finds shown views
 * by their text under the activity's content view. initialize here waits only for the config to be
 * saved, not for any ad to load, so tests that need a loaded ad wait for it themselves.
 * TestHost.newRun is used where behaviour depends on an earlier run.
 */
package com.drateno.advert.helper;

import static com.drateno.testing.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.drateno.sdk.kit.PreferenceUtils;
import com.drateno.testing.HostTest;
import com.drateno.testing.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** The drateno test network: test mode, banner, native and splash ads, as the host calls them. */
@RunWith(RobolectricTestRunner.class)
public class AdvertHelperTestNetworkTest extends HostTest {

    private void initialize(String appKey) throws InterruptedException {
        helper.initialize(activity, appKey);
        // A non-empty saved config means the fetch has answered; the ads may still be loading.
        await("the config", () -> !PreferenceUtils.getString(activity, "drateno_online_config").isEmpty());
    }

    private View content(String text) {
        return TestHost.find(activity.findViewById(android.R.id.content), text);
    }

    /**
     * Moves the main looper's clock forward by the given seconds and runs every task due by then,
     * so the 30-second banner turns and the 10-second native close happen at once.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void testModePlaysTheTestNetworkInDebuggableApps() throws Exception {
        initialize("testmode");
        helper.showInterstitialAd(activity, recorder);
        // In the first run the app is not debuggable, so test mode fills no list and the show
        // fails at once.
        assertEquals(Collections.singletonList("failed:ADVERT_ERROR_NO_ADLIST"), recorder.calls);

        TestHost.newRun();
        recorder.calls.clear();
        // Marking the app debuggable before the second initialize is what lets test mode fill both
        // lists with the test network.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        helper = AdvertHelper.getInstance();
        initialize("testmode");
        await("loaded", () -> helper.isInterstitialAdLoaded(activity) && helper.isVideoAdLoaded(activity));

        helper.showInterstitialAd(activity, recorder);
        // Tapping the ad's own view inside the dialog gives "clicked" before the close.
        TestHost.tap(TestHost.shownDialog(), "Test Interstitial");
        TestHost.tap(TestHost.shownDialog(), "Close");
        helper.showVideoAd(activity, recorder);
        TestHost.tap(TestHost.shownDialog(), "Close");
        await("video closed", () -> recorder.count("closed") == 2);
        assertEquals(Arrays.asList("shown", "clicked", "closed", "shown", "rewarded", "closed"), recorder.calls);
    }

    @Test
    public void bannerRotatesBackPastANetworkWithoutBannersUntilHidden() throws Exception {
        initialize("banner");
        await("banner cached", () -> helper.isAdCached("drateno"));
        // The banner is cached before the alignment is set, and the assertion below checks that
        // the shown banner uses top gravity.
        helper.setBannerAlign(activity, Gravity.TOP);
        TestHost.idle();

        helper.showBannerAd(activity, recorder);
        TestHost.idle();
        View banner = content("Test Banner");
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        banner.performClick();
        assertEquals(Arrays.asList("shown", "clicked"), recorder.calls);

        // Each show re-sorts the list by ratio: the rotation reaches mintegral_gp on its second turn.
        wait(30);
        assertEquals(2, recorder.count("shown"));
        wait(30);
        assertEquals(3, recorder.count("shown"));
        // Between the test network's shows, the rotation tried the other network, which has no
        // banner; its failure lands in the saved error list while the banner carries on.
        assertTrue(PreferenceUtils.getString(activity, "Yodo1ErrorUpdataMsg").contains("mintegral_gp"));

        helper.hideBanner(activity);
        assertEquals(View.GONE, content("Test Banner").getVisibility());
        // Hiding leaves the view in place but GONE, and no show happens in the next 60 seconds, so
        // hiding also stops the rotation; removeBanner then takes the view out.
        wait(60);
        assertEquals(3, recorder.count("shown"));

        helper.removeBanner(activity);
        assertNull(content("Test Banner"));
    }

    @Test
    public void nativeShowsInPlaceAndClosesTenSecondsAfterATap() throws Exception {
        initialize("native");
        await("native loaded", () -> helper.isNativeAdLoaded(activity));

        // The arguments are left, top, width and height, which become the margins and size checked
        // below; a second show while one is on screen returns false with MISS_INTERVAL.
        assertTrue(helper.showNativeAd(activity, 10, 20, 300, 100, recorder));
        TestHost.idle();
        View ad = content("Test Native");
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) ad.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 300, 100), Arrays.asList(place.leftMargin, place.topMargin, place.width, place.height));
        assertFalse(helper.showNativeAd(activity, 10, 20, 300, 100, recorder));

        ad.performClick();
        // The close is timed from the click: still open after 9 seconds, closed after 10.
        wait(9);
        assertFalse(recorder.has("closed"));
        wait(1);
        assertEquals(Arrays.asList("shown", "failed:ADVERT_ERROR_MISS_INTERVAL", "clicked", "closed"), recorder.calls);

        // Unlike hideBanner, this removes the native view from the hierarchy.
        helper.hideNativeAds(activity);
        assertNull(content("Test Native"));
    }

    @Test
    public void splashShowsAndCountsItsShows() throws Exception {
        initialize("demo");
        helper.init(activity);
        helper.showSplashAd(activity, recorder);
        TestHost.idle();
        TestHost.tap(TestHost.shownDialog(), "Close");

        assertEquals(Arrays.asList("shown", "closed"), recorder.calls);
        // Each splash show adds one to a count under the network's own key and to the total under
        // "Platform_SplashAdShowAllTimes".
        assertEquals(1, PreferenceUtils.getInt(activity, "drateno"));
        assertEquals(1, PreferenceUtils.getInt(activity, "Platform_SplashAdShowAllTimes"));
    }

    @Test
    public void splashWaitsForItsFirstLaunch() throws Exception {
        initialize("splashlater");
        helper.init(activity);
        helper.showSplashAd(activity, recorder);
        // On this config's first launch the splash list is empty; from the next run on, the splash
        // shows, as calls index 1 checks after the first failure.
        assertEquals(Collections.singletonList("failed:ADVERT_ERROR_NO_ADLIST"), recorder.calls);

        TestHost.newRun();
        helper = AdvertHelper.getInstance();
        helper.initialize(activity, "splashlater");
        helper.init(activity);
        helper.showSplashAd(activity, recorder);
        TestHost.idle();
        assertEquals("shown", recorder.calls.get(1));
    }

    /** Plays a splash after the given saved show counts; tells whether mintegral_gp was tried first. */
    private boolean mintegralTriedFirst(int mintegralShows, int dratenoShows) throws Exception {
        TestHost.newRun();
        helper = AdvertHelper.getInstance();
        // Seeds the saved total and per-network counts that the splash order reads, and clears the
        // saved error list so that only this run's failure can match.
        PreferenceUtils.putInt(activity, "Platform_SplashAdShowAllTimes", mintegralShows + dratenoShows);
        PreferenceUtils.putInt(activity, "mintegral_gp", mintegralShows);
        PreferenceUtils.putInt(activity, "drateno", dratenoShows);
        PreferenceUtils.putString(activity, "Yodo1ErrorUpdataMsg", "");
        initialize("splashorder");
        helper.init(activity);
        helper.showSplashAd(activity, recorder);
        TestHost.idle();
        TestHost.tap(TestHost.shownDialog(), "Close");
        // The other network's splash request fails, so an entry for it means it was tried; had the
        // test network gone first and shown, the other would not have been tried.
        return PreferenceUtils.getString(activity, "Yodo1ErrorUpdataMsg").contains("requestSplashAD");
    }

    @Test
    public void splashPlaysTheNetworkFurthestBelowItsRatioFirst() throws Exception {
        // With 2 and 0 the other network is above the test network's share, so the test network
        // plays first; with 0 and 2 the order reverses.
        assertFalse(mintegralTriedFirst(2, 0));
        assertTrue(mintegralTriedFirst(0, 2));
    }
}
