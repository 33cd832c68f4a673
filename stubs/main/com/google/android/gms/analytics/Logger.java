package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics' logger. Nothing is logged, so the level is not kept.
 */
public class Logger {
    public void setLogLevel(int level) {
    }
}
