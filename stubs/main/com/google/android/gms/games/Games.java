package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for the Play Games API entry point.
 */
public final class Games {
    public static final Api<Void> API = new Api<>();
}
