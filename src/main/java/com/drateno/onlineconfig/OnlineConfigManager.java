/*
 * Keeps the online config in memory as a JSONObject and serves string values from it. init first
 * applies the copy saved in preferences, if there is one. It then fetches a fresh config from the
 * host in the drateno.server system property, or a default host, at /config/ plus the app key. An
 * answer with error_code 0 replaces the in-memory data and the public channel, SDK type and
 * version fields. It is also saved for the next start and reported to the listener. A bad body or
 * a failed request leaves the earlier config in place and reports its code. Until a config is
 * applied, each lookup returns its default.
 */
package com.drateno.onlineconfig;

import android.content.Context;
import android.text.TextUtils;

import com.drateno.android.ops.net.NetRequestManager;
import com.drateno.android.ops.net.RequestListener;
import com.drateno.nohttp.NoHttp;
import com.drateno.nohttp.RequestMethod;
import com.drateno.nohttp.rest.Request;
import com.drateno.nohttp.rest.Response;
import com.drateno.sdk.kit.LogUtils;
import com.drateno.sdk.kit.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the online config: the one saved by the last good fetch, then the newly fetched one.
 */
public class OnlineConfigManager {
    /**
     * Preference key under which the last good answer's whole body is stored.
     */
    private static final String SAVED_CONFIG = "drateno_online_config";

    /**
     * Filled only by a config with error_code 0; until then they stay "".
     */
    public static String channelCode = "";
    public static String sdkType = "";
    public static String sdkVersion = "";

    private static OnlineConfigManager instance;

    private JSONObject data = new JSONObject();
    /**
     * A single listener; a later setListener replaces it, and results that arrive while none is
     * set are dropped.
     */
    private OnlineConfigListener listener;

    public static synchronized OnlineConfigManager getInstance() {
        if (instance == null) {
            instance = new OnlineConfigManager();
        }
        return instance;
    }

    public void setListener(OnlineConfigListener listener) {
        this.listener = listener;
    }

    public void init(final Context context, String appKey) {
        String saved = PreferenceUtils.getString(context, SAVED_CONFIG);
        if (!TextUtils.isEmpty(saved)) {
            // Applied before the fetch starts, so values from the last good answer are available
            // at once.
            apply(saved);
        }

        // With app key "demo", the request goes to the drateno.server value followed by
        // /config/demo.
        String url = System.getProperty("drateno.server", "https://config.example") + "/config/" + appKey;
        Request request = NoHttp.createStringRequest(url, RequestMethod.GET);
        NetRequestManager.getInstance().add(0, request, new RequestListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                String body = response.get();
                int code = apply(body);
                // Saved only for code 0, so a rejected answer never overwrites the saved good one.
                if (code == 0) {
                    PreferenceUtils.putString(context, SAVED_CONFIG, body);
                }
                // A non-zero error_code from the server is reported as that code, with the config
                // unchanged.
                notifyResult(code, code == 0 ? body : "");
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                LogUtils.warn("[OnlineConfigManager] Fetching the online config failed, code: " + response.responseCode());
                // Passes the HTTP response code as the result code; the in-memory config is
                // untouched.
                notifyResult(response.responseCode(), "");
            }
        }, false);
    }

    /**
     * Takes a config answer into memory when its error_code is 0; returns that code, or -1 for
     * a body that is not a config.
     */
    private int apply(String body) {
        try {
            JSONObject config = new JSONObject(body);
            // A body without error_code counts as -1, the same as a body that is not JSON.
            int code = config.optInt("error_code", -1);
            if (code == 0) {
                channelCode = config.optString("channel_code", "");
                sdkType = config.optString("sdk_type", "");
                sdkVersion = config.optString("sdk_version", "");
                JSONObject fetched = config.optJSONObject("data");
                // A good answer with no data object empties the config, so every key falls back to
                // its default.
                data = fetched != null ? fetched : new JSONObject();
            }
            // A non-zero code returns without touching any field, so the earlier config stays in
            // force.
            return code;
        } catch (JSONException e) {
            LogUtils.warn("[OnlineConfigManager] The online config is not JSON: " + e.getMessage());
            return -1;
        }
    }

    private void notifyResult(int code, String msg) {
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    /**
     * The key's value in the config in memory (an array as its JSON text), or the default.
     */
    public String getConfigValue(String key, String defaultValue) {
        Object value = data.opt(key);
        // Non-string values come back as their toString(): the number 30 as "30", a JSONArray as
        // its JSON text; opt gives null only for a missing key, so a JSON null comes back as
        // "null".
        return value == null ? defaultValue : value.toString();
    }
}
