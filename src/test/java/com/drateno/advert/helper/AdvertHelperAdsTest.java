/*
 * Checks the ad helper's config fetch, interstitial and video shows, and the saving and upload of
 * load failures. Each test picks its scenario by the app key it passes to initialize. Assertions
 * read the listener calls that recorder collects as strings such as "shown" or
 * "failed:ADVERT_ERROR_NETWORK", along with error state saved through PreferenceUtils.
 * Asynchronous steps are waited on with await and a named condition, and TestHost.newRun separates
 * one app run from the next for the tests that check what carries over.
 */
package com.drateno.advert.helper;

import static com.drateno.testing.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.drateno.advert.open.Yodo1Advert;
import com.drateno.sdk.kit.PreferenceUtils;
import com.drateno.stubserver.StubServer;
import com.drateno.testing.HostTest;
import com.drateno.testing.TestHost;
import com.mintegral.msdk.out.MIntegralSDKFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** Online config, interstitial and rewarded-video ads, and load-failure reports, as the host calls them. */
@RunWith(RobolectricTestRunner.class)
public class AdvertHelperAdsTest extends HostTest {

    /**
     * Returns once either ad type reports loaded, not both; a test that needs both waits on both
     * itself.
     */
    private void initializeAndLoad(String appKey) throws InterruptedException {
        helper.initialize(activity, appKey);
        await("ads loaded", () -> helper.isInterstitialAdLoaded(activity) || helper.isVideoAdLoaded(activity));
        TestHost.idle();
    }

    @Test
    public void initializeFetchesConfigAndPreloadsBothAdTypes() throws Exception {
        // Both bad calls are refused with the same log message, and the assertion only shows that
        // it appeared, so it does not tell the two cases apart.
        helper.initialize(null, "demo");
        helper.initialize(activity, "");
        assertTrue(TestHost.logged("activity is null or appKey is null"));

        helper.initialize(activity, "demo");
        await("both ad types loaded", () -> helper.isInterstitialAdLoaded(activity) && helper.isVideoAdLoaded(activity));
    }

    @Test
    public void unknownAppKeyLeavesTheListsEmpty() throws Exception {
        // An app key with no config leaves the ad lists empty, so a show fails without any network
        // being tried.
        helper.initialize(activity, "no-such-app");
        await("the config answer", () -> TestHost.logged("在线参数没拿到"));

        helper.showInterstitialAd(activity, recorder);
        // The failure arrives during the call itself: calls already holds it when
        // showInterstitialAd returns, with no await.
        assertEquals(Collections.singletonList("failed:ADVERT_ERROR_NO_ADLIST"), recorder.calls);
    }

    @Test
    public void interstitialShowsThenCloses() throws Exception {
        initializeAndLoad("demo");

        // true means the show started; "closed" arrives later, hence the await before the list is
        // compared.
        assertTrue(helper.showInterstitialAd(activity, recorder));
        await("closed", () -> recorder.has("closed"));
        assertEquals(Arrays.asList("shown", "closed"), recorder.calls);
    }

    @Test
    public void secondInterstitialInsideTheIntervalIsRefused() throws Exception {
        initializeAndLoad("interval");
        helper.showInterstitialAd(activity, recorder);
        await("closed", () -> recorder.has("closed"));
        await("reloaded", () -> helper.isInterstitialAdLoaded(activity));

        assertFalse(helper.showInterstitialAd(activity, recorder));
        // Index 2 is the first call after the earlier "shown" and "closed", so the refusal comes
        // from the interval even though the ad has reloaded.
        assertEquals("failed:ADVERT_ERROR_MISS_INTERVAL", recorder.calls.get(2));
    }

    @Test
    public void failingFirstNetworkFallsBackToTheNext() throws Exception {
        initializeAndLoad("fallback");

        // The first network in the list fails and the second network's dialog is what shows; the
        // recorder still sees only one shown and closed pair, with no failure for the first
        // network.
        helper.showInterstitialAd(activity, recorder);
        TestHost.idle();
        Dialog dialog = TestHost.shownDialog();
        assertNotNull("the second network's ad shows", dialog);
        TestHost.tap(dialog, "Close");
        assertEquals(Arrays.asList("shown", "closed"), recorder.calls);
    }

    @Test
    public void videoShowsRewardsThenCloses() throws Exception {
        initializeAndLoad("demo");

        assertTrue(helper.showVideoAd(activity, recorder));
        await("closed", () -> recorder.has("closed"));
        assertEquals(Arrays.asList("shown", "rewarded", "closed"), recorder.calls);

        TestHost.disconnect(activity);
        assertFalse(helper.showVideoAd(activity, recorder));
        // Index 3 follows the three calls of the earlier play, so with no connection the show is
        // refused before anything is played.
        assertEquals("failed:ADVERT_ERROR_NETWORK", recorder.calls.get(3));
    }

    /** Shows one ad of the list head and tells whether the drateno network played it. */
    private boolean playedByTestNetwork(boolean video) throws InterruptedException {
        // The close count is taken first so that the await below waits for this show's close, not
        // for an earlier one.
        int closes = recorder.count("closed");
        if (video) {
            helper.isVideoAdLoaded(activity);
            TestHost.idle();
            helper.showVideoAd(activity, recorder);
        } else {
            helper.showInterstitialAd(activity, recorder);
        }
        TestHost.idle();
        Dialog dialog = TestHost.shownDialog();
        // A dialog marks the test network's ad and must be tapped shut; with no dialog, the other
        // network is expected to close by itself, which the await covers.
        if (dialog != null) {
            TestHost.tap(dialog, "Close");
        }
        await("closed", () -> recorder.count("closed") == closes + 1);
        return dialog != null;
    }

    @Test
    public void playListFollowsRatioAndCap() throws Exception {
        initializeAndLoad("mixed");

        // Video, ratio 1:1, no cap: each close puts the network further below its share first.
        assertFalse(playedByTestNetwork(true));
        // Counts after each close: other network 1 and test network 0, so the test network plays
        // next; then 1 and 1, where the other network comes first again.
        assertTrue(playedByTestNetwork(true));
        assertFalse(playedByTestNetwork(true));

        // Interstitial: mintegral_gp may show once, then only drateno is left.
        assertFalse(playedByTestNetwork(false));
        assertTrue(playedByTestNetwork(false));
        assertTrue(playedByTestNetwork(false));
    }

    @Test
    public void anEmptyRatioCountsAsNoShare() throws Exception {
        initializeAndLoad("emptyratio");
        // init(activity) comes after initialize and before showSplashAd, the order every splash
        // call in these tests follows.
        helper.init(activity);
        assertTrue(helper.showSplashAd(activity, recorder));
    }

    @Test
    public void loadFailuresArePostedOnTheNextRunWithConsent() throws Exception {
        StubServer server = TestHost.server();
        int before = server.getFeedback().size();
        Yodo1Advert.getPrivacy().setUserConsent(true);
        helper.initialize(activity, "nounit");
        // The first run only saves the failure on the device; the report goes out during the next
        // run's initialize.
        await("a cached error", () -> !PreferenceUtils.getString(activity, "Yodo1ErrorUpdataMsg").isEmpty());

        TestHost.newRun();
        // Consent is set again after newRun and before the second initialize, because the upload
        // happens in that second run.
        Yodo1Advert.getPrivacy().setUserConsent(true);
        AdvertHelper.getInstance().initialize(activity, "nounit");
        await("the report", () -> server.getFeedback().size() > before);

        // Index before is the first report posted by this test, since the size was read before the
        // test began.
        JSONObject report = server.getFeedback().get(before);
        assertEquals("nounit", report.getString("game_appkey"));
        JSONObject error = report.getJSONArray("error").getJSONObject(0);
        assertEquals("mintegral_gp", error.getString("target"));
        assertEquals("requestVideoAD", error.getString("step_id"));
        assertEquals("1000", error.getString("type_id"));
        await("the answer", () -> TestHost.logged("[Yodo1ErrorUpdataHelper] Connect onSucceed"));
        // The saved list is read only after the upload's success is logged, so the check sees what
        // the server's answer leaves behind.
        assertEquals("this run's error, recorded while the report was out, stays",
                1, new JSONArray(PreferenceUtils.getString(activity, "Yodo1ErrorUpdataMsg")).length());
    }

    @Test
    public void loadFailuresStayOnTheDeviceWithoutConsent() throws Exception {
        StubServer server = TestHost.server();
        int before = server.getFeedback().size();
        helper.initialize(activity, "nounit");
        await("a cached error", () -> !PreferenceUtils.getString(activity, "Yodo1ErrorUpdataMsg").isEmpty());

        TestHost.newRun();
        AdvertHelper.getInstance().initialize(activity, "nounit");
        await("the upload refused", () -> TestHost.logged("当前隐私未同意"));
        // Without consent, the second run logs its refusal and posts nothing, so the report count
        // still equals the count taken at the start.
        assertEquals(before, server.getFeedback().size());
    }

    @Test
    public void sdkThatFailsToLoadIsRecordedAsKindSix() throws Exception {
        initializeAndLoad("demo");
        // Reinitializing that SDK with an empty map makes the next reload fail inside the SDK.
        MIntegralSDKFactory.getMIntegralSDK().init(Collections.emptyMap(), activity.getApplication());

        helper.showInterstitialAd(activity, recorder);
        await("the failed reload", () -> !PreferenceUtils.getString(activity, "Yodo1ErrorRecentMsg").isEmpty());

        // The recent error is stored as a single JSON object, while the upload list is a JSON
        // array.
        JSONObject error = new JSONObject(PreferenceUtils.getString(activity, "Yodo1ErrorRecentMsg"));
        assertEquals("requestInterstitialAD", error.getString("step_id"));
        assertEquals("1003", error.getString("type_id"));
        assertEquals("it", error.getString("advice_solver"));
    }
}
