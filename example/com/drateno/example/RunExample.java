/*
 * Runs ExampleActivity end to end under Robolectric. It starts a StubServer on the configs in
 * stubs/config and points the SDK at it through the drateno.server system property. It makes the
 * device report a connected Wi-Fi network, then builds the activity through its lifecycle. It
 * waits for both ads to load, shows them, waits for adsDone, and prints the analytics entries the
 * server received. Each wait goes through runLooperUntil, which advances main-looper time and real
 * time together, because NetRequestManager runs requests on a background thread and posts their
 * results to the main looper.
 */
package com.drateno.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.drateno.advert.helper.AdvertHelper;
import com.drateno.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs ExampleActivity under Robolectric, which plays the device, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    /**
     * Gives up silently after 1000 rounds, about 10 s of looper time plus 10 s of real sleep, so
     * callers must not assume the condition holds afterwards.
     */
    private static void runLooperUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Real time lets the background request thread finish, so its posted result is queued
            // for the next idleFor.
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(0, new File("stubs/config"));
        // OnlineConfigManager.init builds its config URL from this property, so the fetch goes to
        // StubServer.
        System.setProperty("drateno.server", server.getUrl());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the device report an active, connected Wi-Fi network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        AdvertHelper ads = AdvertHelper.getInstance();
        // The show is attempted only once both ads report loaded, or after the wait gives up.
        runLooperUntil(() -> ads.isVideoAdLoaded(activity) && ads.isInterstitialAdLoaded(activity));
        activity.showAds();
        // If a show fails, adsDone never becomes true, and this wait runs all 1000 rounds before
        // the report prints.
        runLooperUntil(() -> activity.adsDone);

        System.out.println("The server stand-in received " + server.getEvents().size() + " analytics entries:");
        server.getEvents().forEach(entry -> System.out.println("  " + entry));
        server.stop();
    }
}
