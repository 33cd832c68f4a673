package com.tenjin.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Tenjin SDK's main class, under the obfuscated name the app uses: one instance
 * per process, keeping the events and deferred deep links it is sent.
 */
public class c {
    private static c instance = null;

    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> deepLinks = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized c a(Context context, String apiKey) {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    /**
     * Takes the deferred deep link of the install, null when there is none.
     */
    public void a(String deepLink) {
        deepLinks.add(deepLink);
    }
}
