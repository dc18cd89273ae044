/*
 * Stand-in for the Mintegral ad SDK: what its two handler stand-ins share. A handler loads only
 * after the SDK was initialised with an app id and key; a loaded ad is ready until it is shown.
 * Callbacks arrive later on the main thread, as from a real SDK.
 */
package com.mintegral.msdk.out;

import android.os.Handler;
import android.os.Looper;

public abstract class StandInAdHandler {
    protected final String unitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    protected StandInAdHandler(String unitId) {
        this.unitId = unitId;
    }

    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!MIntegralSDKFactory.getMIntegralSDK().isInitialized()) {
                    loadFailed("the SDK is not initialized");
                    return;
                }
                ready = true;
                loaded();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    protected void play() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    showFailed("no ad is ready");
                    return;
                }
                ready = false;
                played();
            }
        });
    }

    protected abstract void loaded();

    protected abstract void loadFailed(String message);

    protected abstract void showFailed(String message);

    protected abstract void played();
}
