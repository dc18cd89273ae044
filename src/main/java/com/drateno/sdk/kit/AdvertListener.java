package com.drateno.sdk.kit;

/**
 * The host app's listener for ad events, handed on to each network adapter.
 */
public interface AdvertListener {
}
