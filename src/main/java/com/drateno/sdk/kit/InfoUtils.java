package com.drateno.sdk.kit;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class InfoUtils {

    /**
     * The device's language and country, as a short JSON text.
     */
    public static String getInfo(Context context) {
        // Configuration.getLocales exists only from API 24; older releases use the locale field.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? context.getResources().getConfiguration().getLocales().get(0)
                : context.getResources().getConfiguration().locale;
        // put throws JSONException only for a null key or a non-finite number, so these string
        // puts do not reach the catch. The result looks like {"language":"en","country":"US"}.
        // country is "" for a locale without a region.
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
