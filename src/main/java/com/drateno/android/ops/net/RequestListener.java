/*
 * Receives a finished request's outcome together with the what value it was queued with.
 */
package com.drateno.android.ops.net;

import com.drateno.nohttp.rest.Response;

public interface RequestListener<T> {
    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);
}
