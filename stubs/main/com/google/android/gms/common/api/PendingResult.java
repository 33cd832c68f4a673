package com.google.android.gms.common.api;

/**
 * Stand-in for a Google Play services result that is handed to its callback once set.
 */
public interface PendingResult<R> {
    void setResultCallback(ResultCallback<? super R> callback);
}
