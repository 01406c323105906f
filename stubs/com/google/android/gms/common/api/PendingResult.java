/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult. The stand-in
 * computes each result at once, so await never waits and a callback is called straight away.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
