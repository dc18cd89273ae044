package com.drateno.android.ops.net;

/**
 * A response's body, "" when there is none.
 */
public class NetResult {
    private final String result;

    /**
     * toResult passes "" rather than null when there is no body.
     */
    public NetResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
