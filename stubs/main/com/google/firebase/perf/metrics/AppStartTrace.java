package com.google.firebase.perf.metrics;

/**
 * Stand-in for Firebase Performance's app start trace: it keeps the time of each launcher
 * activity phase. Nothing is sent anywhere.
 */
public class AppStartTrace {
    static long onCreateTime, onStartTime, onResumeTime;

    public static void setLauncherActivityOnCreateTime(String activity) {
        onCreateTime = System.currentTimeMillis();
    }

    public static void setLauncherActivityOnStartTime(String activity) {
        onStartTime = System.currentTimeMillis();
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
        onResumeTime = System.currentTimeMillis();
    }
}
