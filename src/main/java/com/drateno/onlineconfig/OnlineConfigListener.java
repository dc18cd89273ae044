package com.drateno.onlineconfig;

/**
 * Applying the saved config at init reports nothing; only the fetch reports here.
 */
public interface OnlineConfigListener {
    /**
     * 0 and the answer's body for a good fetch; the error code and "" for a failure.
     */
    void onResult(int code, String msg);
}
