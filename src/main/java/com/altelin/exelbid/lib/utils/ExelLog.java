/*
 * Forwards debug, info and error messages to Android's Log. Each one-argument method delegates to
 * its two-argument form, passing the default tag.
 */
package com.altelin.exelbid.lib.utils;

import android.util.Log;

/**
 * The SDK's log, under the tag "ExelBid" unless a tag is given.
 */
public class ExelLog {
    private static final String TAG = "ExelBid";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
