/*
 * Stores the application context rather than the given one, so this static field never holds on to
 * an Activity.
 */
package com.altelin.exelbid.lib.event;

import android.content.Context;

/**
 * Keeps the application context of the app that uses the SDK.
 */
public class EventBus {
    private static Context sContext;

    public static void register(Context context) {
        sContext = context.getApplicationContext();
    }
}
