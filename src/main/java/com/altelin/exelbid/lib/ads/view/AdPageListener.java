/*
 * Callback for ad pages finishing a load or redirecting a click.
 */
package com.altelin.exelbid.lib.ads.view;

import android.view.View;

public interface AdPageListener {
    void onPageFinished(View view);
    void onPageRedirect(View view, String url);
}
