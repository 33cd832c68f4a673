package com.tenjin.android;

/**
 * Stand-in for the Tenjin SDK's task that sends one named event, under the obfuscated name the
 * app uses.
 */
public class c$3 implements Runnable {
    private final c tenjin;
    private final String eventName;

    public c$3(c tenjin, String eventName) {
        this.tenjin = tenjin;
        this.eventName = eventName;
    }

    @Override
    public void run() {
        tenjin.events.add(eventName);
    }
}
