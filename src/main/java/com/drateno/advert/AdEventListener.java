package com.drateno.advert;

/**
 * What one network reports while it shows an ad. Event codes: 0 closed, 2 clicked, 4 shown,
 * 5 reward earned (video), 6 banner shown (AdvertHelper's own).
 */
public interface AdEventListener {
    /**
     * advertCode is the reporting network's code, as its getAdvertCode returns it.
     */
    void onEvent(int eventCode, String advertCode);

    void onAdError(int code, String message, String advertCode);
}
