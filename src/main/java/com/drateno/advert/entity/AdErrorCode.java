package com.drateno.advert.entity;

/**
 * Why a show request failed.
 */
public enum AdErrorCode {
    /** The device has no connected network. */
    ADVERT_ERROR_NETWORK,
    /** The play list of that ad type is empty. */
    ADVERT_ERROR_NO_ADLIST,
    /** The interval since the last show has not passed. */
    ADVERT_ERROR_MISS_INTERVAL,
    /** Every network in the play list failed to show. */
    ADVERT_ERROR_LOADED_FAILED
}
