/*
 * Converts density-independent sizes to whole pixels and opens a URL in whichever app handles
 * viewing it.
 */
package com.altelin.exelbid.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DisplayUtils {

    /**
     * Converts dp to whole pixels, rounded; at density 1 the value stays.
     */
    public static int asIntPixels(float dips, Context context) {
        // Adding 0.5 before the cast rounds to the nearest pixel; for example, 33 dp at density
        // 1.5 gives 49.5, then 50.0, then 50.
        return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Opens the ad-info page outside the app.
     */
    public static void startInfo(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an Activity, such as the application context, start
        // the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
