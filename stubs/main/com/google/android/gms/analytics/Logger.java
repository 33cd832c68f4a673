package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics' logger: it keeps the level it is set to.
 */
public class Logger {
    int logLevel = 0;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
