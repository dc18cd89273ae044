/*
 * Tracks app sessions and their foreground time, and drives periodic uploads through one shared
 * EventReporter. init checks a remote switch, makes a session id and records a launch. onResume
 * reloads the stored session, starts a new one after more than 30 minutes away, and starts two
 * timers. onPause adds the elapsed time to the stored duration and stops the timers. Timer threads
 * post messages to the handler, which runs the upload or the duration update. init must run first,
 * since the later calls read and write preferences through the activity it stores.
 */
package com.drateno.plugin.dmp.drateno.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.drateno.onlineconfig.OnlineConfigManager;
import com.drateno.sdk.kit.CommonUtils;
import com.drateno.sdk.kit.DeviceUtils;
import com.drateno.sdk.kit.LogUtils;
import com.drateno.sdk.kit.PreferenceUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AnalyticsManager {
    /**
     * Set false only when the remote switch is "off"; then onResume, onPause and trackEventAsync
     * return at once.
     */
    private boolean enabled = true;
    private String deviceId = "";
    private String appKey = "";
    /**
     * Public and static so EventReporter.trackEvent can stamp each event with the current session.
     */
    public static String sessionId = "";
    /**
     * All in ms: duration is the session's foreground time, lastResumeTime starts the interval
     * being measured, and lastTerminalTime is when duration was last saved.
     */
    private static long duration, lastResumeTime, lastTerminalTime;
    /**
     * Set when onResume starts a session, so the next accumulateDuration replaces duration instead
     * of adding to it.
     */
    private static boolean newSession;
    /**
     * The activity from init; preference reads and writes use this one, not the activity passed to
     * onResume.
     */
    private static Activity activity;
    private static AnalyticsManager instance;
    private static EventReporter reporter = new EventReporter();
    private static Timer uploadTimer, durationTimer;
    private static TimerTask uploadTask, durationTask;

    // 5000: upload stored records, 5001: update the accumulated session duration
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5000:
                    reporter.upload(reporter);
                    break;
                case 5001:
                    accumulateDuration();
                    break;
            }
        }
    };

    /**
     * Creates the shared instance on the first call and returns the same one after that.
     */
    public static AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /**
     * Example: a resume at 10,000 and calls at 15,000 and 20,000 add 5,000 each, for a duration of
     * 10,000. Both values are saved so the next onResume can measure the time away.
     */
    public static void accumulateDuration() {
        lastTerminalTime = CommonUtils.currentTime();

        long time = lastTerminalTime - lastResumeTime;
        // Moves the start of the interval forward; without this the next tick would count the same
        // time twice.
        lastResumeTime = lastTerminalTime;
        if (newSession) {
            duration = time;
            newSession = false;
        } else {
            duration += time;
        }
        PreferenceUtils.putString(activity, "duration", duration + "");
        PreferenceUtils.putString(activity, "terminaltime", lastTerminalTime + "");
    }

    public void init(Activity ac, String appKey) {
        activity = ac;
        this.appKey = appKey;
        try {
            deviceId = DeviceUtils.getDeviceId(ac);
            // Only the exact value "off" disables analytics; a missing key falls back to "on".
            String analyticSwitch = OnlineConfigManager.getInstance().getConfigValue("Yodo1AnalyticSwitch", "on");
            if (analyticSwitch.equals("off")) {
                enabled = false;
                LogUtils.log("[Yodo1AnalyticsManage] Yodo1数据统计关闭");
                return;
            }
            // The session id is the device id followed by the current time in ms.
            sessionId = deviceId + CommonUtils.currentTime();

            reporter.init(activity, appKey);
            // Must come before trackLaunch, because launch records take their timestamp from this
            // call.
            reporter.updateTimestamp(activity);

            // The new id is passed as both the record's session and the previous session, with
            // duration "0".
            reporter.trackLaunch(activity, sessionId, sessionId, "0");
        } catch (Exception | Error e) {
        }
    }

    public void onResume(Activity activity) {
        if (!enabled || TextUtils.isEmpty(appKey)) {
            LogUtils.log("[Yodo1AnalyticsManage] Yodo1Analytic关闭");
            return;
        }
        try {
            reporter.updateTimestamp(activity);

            lastResumeTime = CommonUtils.currentTime();
            // Stored values replace the in-memory ones, so state carries over between runs of the
            // app.
            sessionId = PreferenceUtils.getString(AnalyticsManager.activity, "sessionid");
            lastTerminalTime = CommonUtils.parseLong(PreferenceUtils.getString(AnalyticsManager.activity, "terminaltime"));
            duration = CommonUtils.parseLong(PreferenceUtils.getString(AnalyticsManager.activity, "duration"));
            String previousSessionId = sessionId;
            // A new session starts when none is stored or the app was inactive for more than 30 minutes
            boolean isNewSession = TextUtils.isEmpty(sessionId) || lastResumeTime - lastTerminalTime > 30 * 60 * 1000;
            LogUtils.log("[Yodo1AnalyticsManage] launch data onResume: " + isNewSession);
            // Same test as isNewSession. Example: terminaltime 1,000,000 and resume at 2,900,000
            // gives a gap of 1,900,000, which is over 1,800,000, so a new session starts.
            if (TextUtils.isEmpty(sessionId)
                    || (!TextUtils.isEmpty(sessionId) && lastResumeTime
                    - lastTerminalTime > 30 * 60 * 1000)) {
                sessionId = deviceId
                        + CommonUtils.currentTime();
                PreferenceUtils.putString(AnalyticsManager.activity, "sessionid",
                        sessionId);
                // The finished session's duration is read before the reset, so the launch record
                // can report it.
                String previousDuration = PreferenceUtils.getString(AnalyticsManager.activity,
                        "duration");
                PreferenceUtils.putString(AnalyticsManager.activity, "duration", "0");
                duration = 0;
                newSession = true;
                LogUtils.log("[Yodo1AnalyticsManage] launch data duration onResume: " + previousDuration);
                LogUtils.log("[Yodo1AnalyticsManage] launch data sessionid onResume: " + sessionId);
                // The launch record carries the new id, plus the previous id and duration in its
                // terminal data.
                reporter.trackLaunch(activity, sessionId, previousSessionId, previousDuration);
            }
            // Both timers restart on every resume.
            startUploadTimer();
            startDurationTimer();
        } catch (Exception | Error e) {
        }
    }

    public void startDurationTimer() {
        durationTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 5001;
                handler.sendMessage(message);
            }
        };

        durationTimer = new Timer();
        // No delay and a 5,000 ms period, so the stored duration is at most about 5 s behind while
        // resumed.
        durationTimer.schedule(durationTask, 0, 5 * 1000);
    }

    public void startUploadTimer() {
        uploadTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 5000;
                handler.sendMessage(message);
                LogUtils.log("[Yodo1AnalyticsManage] 发送数据");
            }
        };

        uploadTimer = new Timer();
        // First upload after 5 s, then every 300,000 ms. EventReporter.upload skips calls within
        // 297,000 ms of the last one, which leaves a 3,000 ms margin for these ticks.
        uploadTimer.schedule(uploadTask, 5 * 1000, 5 * 60 * 1000);
        LogUtils.log("[Yodo1AnalyticsManage] 开启定时上传");
    }


    public void onPause(Activity activity) {
        if (!enabled || TextUtils.isEmpty(appKey)) {
            return;
        }
        try {
            // Saves the time since the last tick before the timers stop.
            accumulateDuration();
            stopTimers();
        } catch (Exception | Error e) {
        }
    }

    /**
     * Each call runs the insert on its own new thread.
     */
    public void trackEventAsync(final String eventId, final HashMap<String, Object> eventInfo) {
        if (!enabled || TextUtils.isEmpty(appKey)) {
            return;
        }
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The worker thread gets its own Looper. quitSafely() lets loop() deliver what
                    // trackEvent posted and then return, so the thread ends.
                    Looper.prepare();
                    reporter.trackEvent(eventId, eventInfo);
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }).start();
        } catch (Exception | Error e) {
        }
    }

    /**
     * Nulls the fields after cancelling, so the next start creates fresh Timer and TimerTask
     * objects.
     */
    public void stopTimers() {
        if (uploadTimer != null) {
            uploadTimer.cancel();
            uploadTimer = null;
        }

        if (uploadTask != null) {
            uploadTask.cancel();
            uploadTask = null;
        }

        if (durationTimer != null) {
            durationTimer.cancel();
            durationTimer = null;
        }

        if (durationTask != null) {
            durationTask.cancel();
            durationTask = null;
        }
    }

    public void onDestroy() {
    }

}
