package com.drateno.sdk.kit;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class InfoUtils {

    /**
     * The device's language and country, as a short JSON text.
     */
    public static String getInfo(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        JSONObject info = new JSONObject();
        try {
            info.put("language", locale.getLanguage());
            info.put("country", locale.getCountry());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }
}
