/*
 * Builds one adapter for each known network on first use, keyed by each adapter's own advert code.
 * The map is a LinkedHashMap, so iteration follows registration order. getInstance is
 * synchronized, so a single factory is created. init hands the Application to each adapter's
 * onCreateApplication once; later calls return at once.
 */
package com.drateno.advert.factory;

import android.app.Application;
import android.content.Context;

import com.drateno.advert.AdNetworkAdapter;
import com.drateno.advert.adapter.AdvertAdapterdrateno;
import com.drateno.advert.adapter.AdvertAdaptermintegral_gp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One adapter for each network the SDK knows, keyed by advert code.
 */
public class AdapterFactory {
    private static AdapterFactory instance;

    private final Map<String, AdNetworkAdapter> adapters = new LinkedHashMap<>();
    private boolean initialized;

    private AdapterFactory() {
        register(new AdvertAdaptermintegral_gp());
        register(new AdvertAdapterdrateno());
    }

    private void register(AdNetworkAdapter adapter) {
        // Two adapters with the same code would leave only the later one, in the earlier one's
        // position.
        adapters.put(adapter.getAdvertCode(), adapter);
    }

    public static synchronized AdapterFactory getInstance() {
        if (instance == null) {
            instance = new AdapterFactory();
        }
        return instance;
    }

    public Map<String, AdNetworkAdapter> getAdapters() {
        return adapters;
    }

    /**
     * Calls each adapter's onCreateApplication once, with the application.
     */
    public void init(Context context) {
        if (initialized) {
            return;
        }
        // Marked done before the loop, so a repeat call never runs onCreateApplication a second
        // time.
        initialized = true;
        for (AdNetworkAdapter adapter : adapters.values()) {
            // Every adapter gets the same object: the context's application context, cast to
            // Application.
            adapter.onCreateApplication((Application) context.getApplicationContext());
        }
    }
}
