package com.google.firebase.perf.metrics;

/**
 * Stand-in for Firebase Performance's app start trace, which the launcher activity tells of each
 * phase. Nothing is measured or sent here.
 */
public class AppStartTrace {
    public static void setLauncherActivityOnCreateTime(String activity) {
    }

    public static void setLauncherActivityOnStartTime(String activity) {
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
    }
}
