/*
 * Callbacks for a rewarded video, with onVideoRewarded when the viewer earns the reward.
 */
package com.drateno.advert.callback;

import com.drateno.advert.entity.AdErrorCode;

public interface VideoCallback {
    void onVideoShow();

    void onVideoShowFailed(AdErrorCode error);

    void onVideoClicked();

    void onVideoRewarded();

    void onVideoClosed();
}
