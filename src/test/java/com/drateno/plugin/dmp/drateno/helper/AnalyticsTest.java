/*
 * Drives the analytics path: consent and the online config decide whether records are written to
 * the EventDatabase SQLite table. EventReporter posts those records to the StubServer that
 * TestHost starts, and a record is deleted only once an upload holding it succeeds. Each test
 * begins a new SDK run, so the singletons, the reporter and the upload throttle are fresh. The
 * server is static in TestHost, though, so its kept events pile up across tests. await drives the
 * main looper while uploads run on other threads.
 */
package com.drateno.plugin.dmp.drateno.helper;

import static com.drateno.testing.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.drateno.advert.helper.AdvertHelper;
import com.drateno.advert.open.Yodo1Advert;
import com.drateno.android.ops.net.NetResult;
import com.drateno.plugin.dmp.drateno.constants.EventRecord;
import com.drateno.plugin.dmp.drateno.db.EventDatabase;
import com.drateno.plugin.dmp.drateno.open.DmpTracker;
import com.drateno.sdk.kit.PreferenceUtils;
import com.drateno.stubserver.StubServer;
import com.drateno.testing.Recorder;
import com.drateno.testing.TestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Analytics records stored in SQLite and posted to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private Activity activity;
    private StubServer server;
    private int received;
    private EventDatabase database;

    @Before
    public void setUp() throws Exception {
        TestHost.newRun();
        activity = TestHost.activityWithWifi();
        server = TestHost.server();
        // The server's event count at the start; receivedEntry looks only past it, so entries from
        // earlier tests never match.
        received = server.getEvents().size();
        // A second handle on the SDK's database, used to read what it stored; closed in tearDown.
        database = new EventDatabase(activity);
    }

    @After
    public void tearDown() {
        database.close();
    }

    private List<EventRecord> stored() {
        return database.queryAll();
    }

    private long storedLaunches() {
        // Counts stored records of type launch; it falls to 0 once a launch has been posted and
        // deleted.
        return stored().stream().filter(record -> record.getType().equals("launch")).count();
    }

    /** The first entry the stand-in kept since the test began whose kind and field match. */
    private JSONObject receivedEntry(String kind, String field, String value) {
        List<JSONObject> events = server.getEvents();
        // Scans only entries kept since setUp and returns the first whose object under kind has
        // field equal to value, e.g. kind event, field eventid, value level_up.
        for (JSONObject entry : events.subList(received, events.size())) {
            JSONObject body = entry.optJSONObject(kind);
            if (body != null && value.equals(body.optString(field))) {
                return body;
            }
        }
        return null;
    }

    private static void throttleUploads(long lastUpload) throws Exception {
        // EventReporter holds back uploads based on this static time. A value of 0 lets the next
        // upload through, and the current time holds it back. The last test shows the boundary:
        // 296 s ago is still held back, while 298 s ago is not.
        TestHost.setStatic(EventReporter.class, "lastUploadTime", lastUpload);
    }

    @Test
    public void initializeWithConsentPostsTheLaunchAndClearsIt() throws Exception {
        // Consent must be given before initialize; without it nothing is stored, as the next test
        // shows.
        Yodo1Advert.getPrivacy().setUserConsent(true);
        AdvertHelper.getInstance().initialize(activity, "demo");
        await("the launch posted", () -> receivedEntry("launch", "os", "android") != null);
        await("the launch cleared", () -> storedLaunches() == 0);

        JSONObject launch = receivedEntry("launch", "os", "android");
        assertEquals("GooglePlay", launch.getString("channel"));
        assertEquals(activity.getPackageName(), launch.getString("bundle_id"));
        // The launch's session id appears both at the top level and in terminal, and a first
        // launch reports a duration of 0.
        assertEquals(launch.getString("sessionid"), launch.getJSONObject("terminal").getString("sessionid"));
        assertEquals("0", launch.getJSONObject("terminal").getString("duration"));
        assertTrue(launch.has("timestamp") && launch.has("os_version") && launch.has("device_name"));
    }

    @Test
    public void nothingIsStoredWithoutConsentOrWithTheSwitchOff() throws Exception {
        // First run without consent; waiting for the video ad proves setup finished, not merely
        // that nothing happened yet.
        AdvertHelper.getInstance().initialize(activity, "demo");
        await("ads set up", () -> AdvertHelper.getInstance().isVideoAdLoaded(activity));

        TestHost.newRun();
        Yodo1Advert.getPrivacy().setUserConsent(true);
        // Second run with consent, but the app key analyticsoff selects a config whose log line is
        // awaited below.
        AdvertHelper.getInstance().initialize(activity, "analyticsoff");
        await("the switch read", () -> TestHost.logged("数据统计关闭"));

        assertEquals(0, stored().size());
        // Neither run stored or posted anything.
        assertEquals(received, server.getEvents().size());
    }

    @Test
    public void eventsReachTheServerWithTheTimersUpload() throws Exception {
        Yodo1Advert.getPrivacy().setUserConsent(true);
        Recorder recorder = new Recorder();
        AdvertHelper helper = AdvertHelper.getInstance();
        helper.initialize(activity, "demo");
        // The launch is posted and cleared first, so the events below go out in a later upload.
        await("loaded, the launch posted", () -> helper.isInterstitialAdLoaded(activity) && storedLaunches() == 0);
        AnalyticsManager.getInstance().onResume(activity);
        helper.showInterstitialAd(activity, recorder);
        HashMap<String, Object> info = new HashMap<>();
        info.put("level", 3);
        // A null value is dropped from event_data, which is why only {"level":3} arrives.
        info.put("note", null);
        AnalyticsManager.getInstance().trackEventAsync("level_up", info);
        await("the host's event stored", () -> stored().stream().anyMatch(record -> "level_up".equals(record.getEventId())));
        // Waits until no thread has both a frame of an AnalyticsManager inner class and a method
        // named loop. This is the test's sign that the async tracking threads have finished.
        await("the event threads ended", () -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(AnalyticsManager.class.getName() + "$"))
                        && Arrays.stream(stack).anyMatch(frame -> frame.getMethodName().equals("loop"))));

        // Lifting the throttle lets the running upload timer post the stored events.
        throttleUploads(0);
        await("the events posted", () -> receivedEntry("event", "eventid", "level_up") != null
                && receivedEntry("event", "eventid", "Ad_Monetized") != null);
        JSONObject event = receivedEntry("event", "eventid", "level_up");
        assertEquals("{\"level\":3}", event.getJSONObject("event_data").toString());
        assertEquals(AnalyticsManager.sessionId, event.getString("sessionid"));
        JSONObject monetized = receivedEntry("event", "eventid", "Ad_Monetized").getJSONObject("event_data");
        assertEquals("close", monetized.getString("action"));
        assertEquals("interstitial", monetized.getString("ad_type"));
        assertTrue(receivedEntry("event", "eventid", "InterstitialAdShow") != null);
        // onPause also ends the timers that onResume started.
        AnalyticsManager.getInstance().onPause(activity);
    }

    @Test
    public void aResumeAfterHalfAnHourStartsANewSession() throws Exception {
        Yodo1Advert.getPrivacy().setUserConsent(true);
        DmpTracker.init(activity, "demo");
        await("the first launch cleared", () -> stored().isEmpty());
        AnalyticsManager manager = AnalyticsManager.getInstance();

        PreferenceUtils.putString(activity, "sessionid", "old-session");
        PreferenceUtils.putString(activity, "duration", "42000");
        // The last terminal time is 31 minutes old, more than half an hour. onResume therefore
        // stores a launch whose terminal carries the old session id and its 42000 ms, then writes
        // a new session id.
        PreferenceUtils.putString(activity, "terminaltime", "" + (System.currentTimeMillis() - 31 * 60 * 1000));
        manager.onResume(activity);
        JSONObject terminal = new JSONObject(stored().get(0).getTerminal());
        assertEquals("old-session", terminal.getString("sessionid"));
        assertEquals("42000", terminal.getString("duration"));
        assertFalse(PreferenceUtils.getString(activity, "sessionid").equals("old-session"));
        manager.onPause(activity);
        // After onPause the stored duration belongs to the new session alone, so it is below
        // 42000.
        assertTrue(Long.parseLong(PreferenceUtils.getString(activity, "duration")) < 42000);

        PreferenceUtils.putString(activity, "duration", "42000");
        // This resume is within half an hour, so no new launch is stored. onPause adds the 50 ms
        // slept to 42000, giving at least 42050.
        manager.onResume(activity);
        Thread.sleep(50);
        manager.onPause(activity);
        assertEquals(1, storedLaunches());
        assertTrue(Long.parseLong(PreferenceUtils.getString(activity, "duration")) >= 42050);
        // onPause leaves the static upload timer null.
        assertNull(TestHost.field(AnalyticsManager.class, "uploadTimer").get(null));
    }

    @Test
    public void recordsStayUntilAnUploadOfThemSucceeds() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket yields a port nobody listens on, so the launch
        // upload fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("drateno.server", "http://127.0.0.1:" + closedPort);
        Yodo1Advert.getPrivacy().setUserConsent(true);
        DmpTracker.init(activity, "demo");
        await("the failed upload", () -> TestHost.logged("上报失败"));
        assertEquals(1, storedLaunches());

        EventReporter reporter = (EventReporter) TestHost.field(AnalyticsManager.class, "reporter").get(null);
        // An answer with a non-zero error_code also keeps the launch stored.
        reporter.onResponse(new NetResult("{\"error_code\":2}"));
        assertEquals(1, storedLaunches());

        TestHost.server();
        throttleUploads(System.currentTimeMillis() - 296000);
        reporter.upload(reporter);
        assertTrue(TestHost.logged("未满足上报时间"));
        throttleUploads(System.currentTimeMillis() - 298000);
        reporter.upload(reporter);
        // Stored while the launch upload is in flight; it is not in that upload, so the clearing
        // below leaves it.
        reporter.trackEvent("stored_during_upload", new HashMap<>());
        await("the posted launch cleared", () -> storedLaunches() == 0);
        assertEquals("stored_during_upload", stored().get(0).getEventId());
    }

    @Test
    public void moreThanTenThousandStoredRecordsAreDroppedAtInit() throws Exception {
        Yodo1Advert.getPrivacy().setUserConsent(true);
        // One transaction around the 10000 inserts keeps the loop fast.
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        for (int i = 0; i < 10000; i++) {
            EventRecord record = new EventRecord();
            record.setType("event");
            database.insert(record);
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        // Holding uploads back stops init from posting and deleting the rows before they are
        // counted.
        throttleUploads(System.currentTimeMillis());
        DmpTracker.init(activity, "demo");
        // The count at init, 10000, is not more than 10000, so nothing is dropped; the new launch
        // makes 10001.
        assertEquals(10001, database.getCount());

        TestHost.newRun();
        throttleUploads(System.currentTimeMillis());
        DmpTracker.init(activity, "demo");
        // This init finds 10001, which is more than 10000, drops all of them, and stores only its
        // own launch.
        assertEquals(1, database.getCount());
    }
}
