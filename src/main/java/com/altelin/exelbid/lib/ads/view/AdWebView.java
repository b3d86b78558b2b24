/*
 * A WebView with JavaScript enabled that keeps the AdData it shows in a package-visible field for
 * click handling. HTML is loaded from a string as UTF-8 text/html, with no base URL and no history
 * URL.
 */
package com.altelin.exelbid.lib.ads.view;

import android.content.Context;
import android.webkit.WebView;

import com.altelin.exelbid.lib.ads.model.AdData;

/**
 * The WebView that shows an HTML creative; AdWebViewClient reads its ad's click-tracking URL.
 */
public class AdWebView extends WebView {
    AdData mAdData;

    public AdWebView(Context context, AdData adData) {
        super(context);
        mAdData = adData;
        getSettings().setJavaScriptEnabled(true);
    }

    public void loadHtmlResponse(String html) {
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
