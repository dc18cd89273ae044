/*
 * Sets up the host side of the Robolectric tests. It starts one StubServer per JVM and points the
 * drateno.server property at it. Before each test it resets the SDK's static singletons and caches
 * by reflection, as if the app had just started, and it builds activities on a faked Wi-Fi
 * connection. It also offers helpers to wait while running the main looper, read the SDK's log,
 * and find and tap views in a shown dialog. newRun calls server() first, so calling newRun alone
 * readies a test.
 */
package com.drateno.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateno.advert.helper.AdvertHelper;
import com.drateno.advert.helper.ErrorUploadHelper;
import com.drateno.advert.open.Yodo1Advert;
import com.drateno.plugin.dmp.drateno.helper.AnalyticsManager;
import com.drateno.plugin.dmp.drateno.helper.EventReporter;
import com.drateno.stubserver.StubServer;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The host app's part in the tests: the server stand-in, a device with Wi-Fi, an activity, and
 * a fresh start of the SDK's process-wide state before each test.
 */
public final class TestHost {
    /**
     * Static and created once, so the entries it keeps pile up across every test in the JVM.
     */
    private static StubServer server;

    private TestHost() {
    }

    /** The server stand-in, with the shipped configs and the tests' own; drateno.server points at it. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(0, new File("stubs/config"), new File("src/test/resources/config"));
        }
        // Set on every call, not only at start, so a test that pointed the property elsewhere can
        // restore it by calling server() again.
        System.setProperty("drateno.server", server.getUrl());
        return server;
    }

    /** A new run of the app: the SDK's singletons start again, nobody has consented. */
    public static void newRun() throws Exception {
        server();
        Constructor<AdvertHelper> constructor = AdvertHelper.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        // AdvertHelper's instance sits in its SingletonHolder's static field. This replaces it
        // with an instance newly built through the private constructor rather than null.
        setStatic(Class.forName(AdvertHelper.class.getName() + "$SingletonHolder"), "instance", constructor.newInstance());
        setStatic(com.drateno.onlineconfig.OnlineConfigManager.class, "instance", null);
        setStatic(com.drateno.advert.factory.AdapterFactory.class, "instance", null);
        // A new list and new recorded keys let recordError's duplicate check start over.
        setStatic(ErrorUploadHelper.class, "errorList", new JSONArray());
        field(ErrorUploadHelper.class, "recordedErrorKeys").set(ErrorUploadHelper.getInstance(), new java.util.ArrayList<String>());
        // The old instance's timers are stopped before it is dropped, so they can't keep running
        // into the next test.
        if (AnalyticsManager.getInstance() != null) {
            AnalyticsManager.getInstance().stopTimers();
        }
        setStatic(AnalyticsManager.class, "instance", null);
        // A fresh reporter and lastUploadTime 0 mean the first upload of the run is not held back.
        setStatic(AnalyticsManager.class, "reporter", new EventReporter());
        setStatic(EventReporter.class, "lastUploadTime", 0L);
        Yodo1Advert.getPrivacy().setUserConsent(false);
        Yodo1Advert.getPrivacy().setAgeRestrictedUser(false);
        Yodo1Advert.getPrivacy().setDataCollectionRestricted(false);
    }

    public static Activity activityWithWifi() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        connect(activity, ConnectivityManager.TYPE_WIFI);
        return activity;
    }

    public static void connect(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the condition holds, as the app's main thread would. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds, written in nanoseconds.
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            // Each pass runs the main looper's tasks due within 10 ms, then sleeps so other
            // threads can progress. The condition is checked after the looper runs, so a task it
            // queued counts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    public static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds fields of this exact class only, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public static void disconnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the SDK logged a line that contains the text. */
    public static boolean logged(String text) {
        // Matches a substring of any message logged under the tag Drateno.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Drateno")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The full-screen ad on screen, or null. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts, and only while it is still showing; a dismissed one gives
        // null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The view under root that shows the text, or null. */
    public static View find(View root, String text) {
        // Depth-first, so the first match in child order wins; contentEquals compares the
        // TextView's CharSequence text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void tap(Dialog dialog, String text) {
        // If no view shows the text, find gives null and this call throws a NullPointerException.
        find(dialog.getWindow().getDecorView(), text).performClick();
    }
}
