package com.google.android.gms.common.api;

/**
 * Stand-in for a Google Play services API that a client can add, with options of type O.
 */
public final class Api<O> {
}
