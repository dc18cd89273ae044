/*
 * Receives a request's outcome already reduced to a NetResult body.
 */
package com.drateno.android.ops.net;

public interface ResponseCallback {
    void onResponse(NetResult response);
}
