/*
 * Stand-in for the Mintegral ad SDK's rewarded-video handler: a shown ad plays show, reward
 * (video complete), then close.
 */
package com.mintegral.msdk.out;

import android.content.Context;

/**
 * Plays no video, unlike the real SDK: show ignores rewardId and always reports the fixed reward
 * "reward", 1.
 */
public class MTGRewardVideoHandler extends StandInAdHandler {
    private RewardVideoListener listener;

    public MTGRewardVideoHandler(Context context, String unitId) {
        super(unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void show(String rewardId) {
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
        listener.onVideoComplete(unitId);
        listener.onAdClose(true, "reward", 1f);
    }
}
