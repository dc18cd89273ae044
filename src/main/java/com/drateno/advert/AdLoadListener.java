package com.drateno.advert;

/**
 * What one network reports when it loads an ad. A failure's kind is ErrorUploadHelper's: 5 for
 * missing config, 6 for a request that failed.
 */
public interface AdLoadListener {
    void onAdLoaded(String advertCode);

    /**
     * All four values reach ErrorUploadHelper.recordError unchanged.
     */
    void onAdLoadFailed(int kind, int code, String message, String advertCode);
}
