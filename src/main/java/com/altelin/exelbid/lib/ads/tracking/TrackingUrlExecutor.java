/*
 * Fires a GET through an ApiRequest whose parser returns null, so nothing in the answer is used. A
 * null or empty URL does nothing, and each call builds a fresh request object.
 */
package com.altelin.exelbid.lib.ads.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.altelin.exelbid.lib.network.ApiRequest;
import com.altelin.exelbid.lib.network.ApiResult;

/**
 * Hits a tracking URL with a GET; the answer is not read.
 */
public class TrackingUrlExecutor {

    public static void execute(Context context, String url) {
        if (TextUtils.isEmpty(url)) return;
        new ApiRequest<Void>(context, url) {
            @Override
            protected Void parseResponse(ApiResult res) {
                return null;
            }
        }.execute(null);
    }
}
