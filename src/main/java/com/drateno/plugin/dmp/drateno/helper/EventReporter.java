/*
 * Builds analytics records, stores them in EventDatabase and sends the whole stored backlog in one
 * request. init must run first, because it sets the app key, device id, SDK version and database
 * that the other methods use. trackEvent only stores a record; trackLaunch stores one and then
 * tries an upload. upload turns every stored record into JSON and posts it on the network queue.
 * The listener passes the result to onResponse, which deletes as many of the oldest records as
 * were sent. lastUploadTime is static, so the timer and trackLaunch share one five-minute
 * throttle.
 */
package com.drateno.plugin.dmp.drateno.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.drateno.android.ops.net.NetRequestManager;
import com.drateno.android.ops.net.NetResult;
import com.drateno.android.ops.net.RequestListener;
import com.drateno.android.ops.net.ResponseCallback;
import com.drateno.nohttp.NoHttp;
import com.drateno.nohttp.RequestMethod;
import com.drateno.nohttp.rest.Request;
import com.drateno.nohttp.rest.Response;
import com.drateno.onlineconfig.OnlineConfigManager;
import com.drateno.plugin.dmp.drateno.constants.EventRecord;
import com.drateno.plugin.dmp.drateno.db.EventDatabase;
import com.drateno.sdk.kit.AppUtils;
import com.drateno.sdk.kit.CommonUtils;
import com.drateno.sdk.kit.DeviceUtils;
import com.drateno.sdk.kit.InfoUtils;
import com.drateno.sdk.kit.LogUtils;
import com.drateno.sdk.kit.PreferenceUtils;
import com.drateno.sdk.kit.SignUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores analytics records ("event" and "launch") in EventDatabase and uploads them all in one
 * gzipped, signed POST. The records sent are cleared only when the server answers with error_code 0.
 */
public class EventReporter implements ResponseCallback {
    private EventDatabase database;
    private Activity activity;
    private String deviceId = "";
    private String appKey = "";
    /**
     * init replaces this with OnlineConfigManager.sdkVersion, or with "1.0.0" when that is empty.
     */
    private static String sdkVersion = "1.1.1";
    /**
     * lastUploadTime starts at 0, so the first upload passes the throttle. currentTime is the
     * launch-record timestamp set by updateTimestamp.
     */
    private static long lastUploadTime, currentTime;
    /**
     * The number of records put in the last request body; onResponse deletes that many.
     */
    private int sentCount;

    public void init(Activity activity, String appKey) {
        this.activity = activity;
        this.appKey = appKey;
        deviceId = DeviceUtils.getDeviceId(activity);
        sdkVersion = OnlineConfigManager.sdkVersion;
        if (TextUtils.isEmpty(sdkVersion)) {
            sdkVersion = "1.0.0";
        }
        // Created once; a later init reuses the same database.
        if (database == null) {
            database = new EventDatabase(activity);
        }
        long size = database.getCount();
        // A backlog of more than 10,000 records is dropped in full when init runs.
        if (size > 10000) {
            database.clear();
        }
    }

    public void updateTimestamp(Activity activity) {
        // currentTime is static and is only set here, at init and on each resume. trackLaunch
        // stamps launch records with this time, not the time of insertion.
        currentTime = CommonUtils.currentTime();
    }

    /**
     * The channel comes from the "ChannelCode" preference and falls back to
     * OnlineConfigManager.channelCode when that is empty. The timestamp is taken when this method
     * is called.
     */
    public void trackEvent(String eventId, HashMap<String, Object> eventInfo) {
        String channelCode = "";
        if (activity != null) {
            channelCode = PreferenceUtils.getString(activity, "ChannelCode");
        }

        if (TextUtils.isEmpty(channelCode)) {
            channelCode = OnlineConfigManager.channelCode;
        }

        JSONObject eventData = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : eventInfo.entrySet()) {
                // Null values are skipped. Example: {"level": 3, "mode": null} is stored as
                // {"level":3}.
                if (entry.getValue() != null) {
                    eventData.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventRecord eventRecord = new EventRecord();
        eventRecord.setChannel(channelCode);
        eventRecord.setSessionId(AnalyticsManager.sessionId);
        eventRecord.setTimestamp(CommonUtils.currentTime() + "");
        eventRecord.setDeviceId(deviceId);
        eventRecord.setEventId(eventId);
        eventRecord.setEventData(eventData.toString());
        eventRecord.setClientVersion(AppUtils.getClientVersion(activity));
        eventRecord.setType("event");
        LogUtils.log("[Yodo1AnalyticsForDrateno] event 事件信息为 ： " + eventRecord.toString());
        // Stored only; it is sent by the next timer upload or launch.
        database.insert(eventRecord);
    }

    /**
     * launchSessionId is the session the record belongs to. sessionId and duration describe the
     * previous session and go into the terminal JSON, with an empty duration sent as "0".
     */
    public void trackLaunch(Context context, String launchSessionId, String sessionId, String duration) {
        String channelCode = "";
        if (activity != null) {
            channelCode = PreferenceUtils.getString(activity, "ChannelCode");
        }
        if (TextUtils.isEmpty(channelCode)) {
            channelCode = OnlineConfigManager.channelCode;
        }
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("sessionid", sessionId);
            eventData.put("duration", TextUtils.isEmpty(duration) ? "0" : duration);
            EventRecord eventRecord = new EventRecord();
            eventRecord.setChannel(channelCode);
            eventRecord.setSessionId(launchSessionId);
            eventRecord.setTimestamp(currentTime + "");
            eventRecord.setOs("android");
            eventRecord.setInfo(InfoUtils.getInfo(context));
            eventRecord.setDeviceId(deviceId);
            eventRecord.setOsVersion(DeviceUtils.getOsVersion());
            eventRecord.setPhoneVersion(DeviceUtils.getPhoneVersion());
            eventRecord.setDeviceName(DeviceUtils.getDeviceName());
            eventRecord.setBundleId(AppUtils.getBundleId(context));
            eventRecord.setClientVersion(AppUtils.getClientVersion(context));
            eventRecord.setTerminal(eventData.toString());
            eventRecord.setType("launch");
            LogUtils.log("[Yodo1AnalyticsForDrateno] launch 事件信息为 ： " + eventRecord.toString());
            database.insert(eventRecord);
            // Passes this reporter as the callback so onResponse handles the result. The call is
            // still subject to the throttle.
            upload(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps: check the app key and the throttle, sign, read all records, build JSON, gzip, then
     * queue an asynchronous POST.
     */
    public void upload(final ResponseCallback callback) {
        if (TextUtils.isEmpty(appKey)) {
            LogUtils.log("[Yodo1AnalyticsForDrateno] appKey为空, 中止上报");
            return;
        }
        LogUtils.log("[Yodo1AnalyticsForDrateno] 当前时间: " + CommonUtils.currentTime());
        LogUtils.log("[Yodo1AnalyticsForDrateno] 上一次上传时间: " + lastUploadTime);
        // Uploads are throttled to roughly once every five minutes
        if (CommonUtils.currentTime() - lastUploadTime < 297000) {
            LogUtils.log("[Yodo1AnalyticsForDrateno] 5min上报一次数据, 未满足上报时间, 中止上报");
            return;
        }
        // Set before the records are read, so a call that finds the database empty still starts a
        // new five-minute wait.
        lastUploadTime = CommonUtils.currentTime();
        String timestamp = CommonUtils.currentTime() + "";
        // The signature covers the app key, this timestamp and the literal "logupload"; the same
        // timestamp string goes into the body.
        String sign = SignUtils.sign(appKey + timestamp + "logupload");
        List<EventRecord> records = database.queryAll();

        if (records == null || records.size() == 0) {
            LogUtils.log("[Yodo1AnalyticsForDrateno] 上报数据为空, 中止上报");
            return;
        }
        // Saved so that a success later deletes just this many records.
        sentCount = records.size();
        JSONObject requestData = new JSONObject();
        try {
            JSONArray dataArray = new JSONArray();
            for (int i = 0; i < records.size(); i++) {
                JSONObject eventDataJson = new JSONObject();
                JSONObject eventInfoJson = new JSONObject();
                EventRecord record = records.get(i);
                // Any type other than "event" is sent in the launch format.
                if (record.getType().equals("event")) {
                    eventInfoJson.put("sessionid", record.getSessionId());
                    eventInfoJson.put("timestamp", record.getTimestamp());
                    eventInfoJson.put("device_id", record.getDeviceId());
                    eventInfoJson.put("eventid", record.getEventId());
                    // Stored JSON strings are parsed back, so event_data and terminal are sent as
                    // nested objects, not as strings.
                    eventInfoJson.put("event_data", new JSONObject(record.getEventData()));
                    eventInfoJson.put("channel", record.getChannel());
                    eventInfoJson.put("client_version", record.getClientVersion());
                    eventDataJson.put("event", eventInfoJson);
                } else {
                    eventInfoJson.put("sessionid", record.getSessionId());
                    eventInfoJson.put("timestamp", record.getTimestamp());
                    eventInfoJson.put("device_id", record.getDeviceId());
                    eventInfoJson.put("channel", record.getChannel());
                    eventInfoJson.put("client_version", record.getClientVersion());
                    eventInfoJson.put("os", record.getOs());
                    eventInfoJson.put("os_version", record.getOsVersion());
                    eventInfoJson.put("phone_version", record.getPhoneVersion());
                    eventInfoJson.put("device_name", record.getDeviceName());
                    eventInfoJson.put("bundle_id", record.getBundleId());
                    eventInfoJson.put("terminal", new JSONObject(record.getTerminal()));
                    eventDataJson.put("launch", eventInfoJson);
                }
                // Each array element is an object with the single key "event" or "launch".
                dataArray.put(eventDataJson);
            }
            requestData.put("game_appkey", appKey);
            requestData.put("timestamp", timestamp);
            requestData.put("data", dataArray);
            requestData.put("sdk_version", sdkVersion);
            requestData.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String body = requestData.toString();
        LogUtils.log("[Yodo1AnalyticsForDrateno] Request body: " + body);
        // The server base comes from the "drateno.server" system property, with a built-in
        // default; "/log/event" is appended.
        final String url = System.getProperty("drateno.server", "https://da.yodo1api.com") + "/log/event";

        Request request = NoHttp.createStringRequest(url, RequestMethod.POST);
        InputStream inputStream = null;
        byte[] content = null;
        try {
            // Content-Length is the size after compression, not the JSON length.
            content = CommonUtils.gzip(body);
            request.addHeader("Content-Length", String.valueOf(content.length));
            request.addHeader("Content-Encoding", "gzip");
        } catch (IOException e) {
            e.printStackTrace();
        }
        inputStream = new ByteArrayInputStream(content);
        request.setDefineRequestBody(inputStream, "application/json");
        LogUtils.log("[Yodo1AnalyticsForDrateno] Sending POST request to " + request.url());
        // Success and failure both reach the callback, so every response is checked in onResponse.
        NetRequestManager.getInstance().add(0, request, new RequestListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                LogUtils.log("[Yodo1AnalyticsForDrateno] Connect onSucceed, the response: " + response.get());
                NetResult result = NetRequestManager.getInstance().toResult(1, response);
                callback.onResponse(result);
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                LogUtils.log("[Yodo1AnalyticsForDrateno] Connect onFailed");
                NetResult result = NetRequestManager.getInstance().toResult(1, response);
                callback.onResponse(result);
            }
        }, false);

    }

    @Override
    public void onResponse(NetResult response) {
        String responseBody = response.getResult();
        LogUtils.log("[Yodo1AnalyticsForDrateno] yodo1游戏事件 上报结果： " + responseBody);
        if (!TextUtils.isEmpty(responseBody)) {
            try {
                JSONObject jsonObj = new JSONObject(responseBody);
                int code = jsonObj.optInt("error_code");
                if (code == 0) {
                    LogUtils.log("[Yodo1AnalyticsForDrateno] yodo1游戏事件 上报成功 ");
                    // Clears the records just sent, not those stored since.
                    database.deleteOldest(sentCount);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.log("[Yodo1AnalyticsForDrateno] yodo1游戏事件 上报失败  返回数据为空 ");
        }
    }
}
