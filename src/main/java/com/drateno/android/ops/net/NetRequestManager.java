/*
 * Queues each request on one background thread, so requests run one at a time in the order added.
 * NoHttp runs each request synchronously there. The outcome is posted back to the main looper,
 * where response.isSucceed() decides between onSucceed and onFailed. The what value reaches the
 * listener unchanged. toResult turns a response into a NetResult, using "" for a null response or
 * body.
 */
package com.drateno.android.ops.net;

import android.os.Handler;
import android.os.Looper;

import com.drateno.nohttp.NoHttp;
import com.drateno.nohttp.rest.Request;
import com.drateno.nohttp.rest.Response;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests off the main thread and hands each response to its listener on the main thread.
 */
public class NetRequestManager {
    private static final NetRequestManager INSTANCE = new NetRequestManager();

    /**
     * One worker thread, so a slow request delays every request queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static NetRequestManager getInstance() {
        return INSTANCE;
    }

    public void add(final int what, final Request request, final RequestListener<String> listener, boolean flag) {
        // Bound to the main looper whatever thread calls add, so listeners always run on the main
        // thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Response<String> response = NoHttp.startRequestSync(request);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSucceed()) {
                            listener.onSucceed(what, response);
                        } else {
                            listener.onFailed(what, response);
                        }
                    }
                });
            }
        });
    }

    public NetResult toResult(int what, Response<String> response) {
        String body = response == null ? null : response.get();
        return new NetResult(body == null ? "" : body);
    }
}
