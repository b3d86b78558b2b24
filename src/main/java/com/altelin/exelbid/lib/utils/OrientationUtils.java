/*
 * Maps a creative's orientation onto the screen orientation that an Activity requests.
 */
package com.altelin.exelbid.lib.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.altelin.exelbid.lib.ads.model.CreativeOrientation;

public class OrientationUtils {

    /**
     * Locks the activity to the creative's orientation; DEVICE leaves it as it is.
     */
    public static void lockOrientation(Activity activity, CreativeOrientation orientation) {
        // Any other value, null included, falls through both checks and leaves the activity's
        // current request unchanged.
        if (orientation == CreativeOrientation.PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == CreativeOrientation.LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
