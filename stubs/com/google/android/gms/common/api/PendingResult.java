// Stand-in for Google Play services' PendingResult: a Result still to come; the callback is
// run on the main looper.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    /**
     * Only the callback form exists here; Play services' PendingResult also offers await and
     * cancel.
     */
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
