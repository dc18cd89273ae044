/*
 * Stand-in for the Mintegral ad SDK's interstitial-video handler: a shown ad plays show, then
 * close.
 */
package com.mintegral.msdk.interstitialvideo.out;

import android.content.Context;

import com.mintegral.msdk.out.StandInAdHandler;

/**
 * Plays no video, unlike the real SDK: show reports show and a completed close, and clicks never
 * fire.
 */
public class MTGInterstitialVideoHandler extends StandInAdHandler {
    private InterstitialVideoListener listener;

    public MTGInterstitialVideoHandler(Context context, String unitId) {
        super(unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void show() {
        play();
    }

    @Override
    protected void loaded() {
        listener.onLoadSuccess(unitId);
        listener.onVideoLoadSuccess(unitId);
    }

    @Override
    protected void loadFailed(String message) {
        listener.onVideoLoadFail(message);
    }

    @Override
    protected void showFailed(String message) {
        listener.onShowFail(message);
    }

    @Override
    protected void played() {
        listener.onAdShow();
        listener.onAdClose(true);
    }
}
