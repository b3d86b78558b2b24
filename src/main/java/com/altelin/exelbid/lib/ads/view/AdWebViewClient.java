/*
 * Web view client for ad views: it takes over every link the page tries to open, sends it to an
 * external viewer through an intent, and reports the redirect and page completion to an optional
 * AdPageListener.
 */
package com.altelin.exelbid.lib.ads.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altelin.exelbid.lib.utils.ExelLog;

import java.net.URLEncoder;

class AdWebViewClient extends WebViewClient {
    private final Context context;
    private AdPageListener listener;

    AdWebViewClient(Context context, AdPageListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Always returns true, so the ad's web view never navigates by itself and the link goes out
     * through the system instead.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        ExelLog.d("HtmlWebViewClient","[shouldOverrideUrlLoading]" + url);

        String redirectUrl = url;
        // Route the click through the ad's click tracking URL
        if(view instanceof AdWebView) {
            try {
                // The target is URL-encoded and appended to the tracking URL, so a click becomes
                // the tracking URL followed by the encoded link. If anything here throws, the raw
                // url is used.
                redirectUrl = ((AdWebView)view).mAdData.clickTrackingUrl + URLEncoder.encode(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            Uri uri = Uri.parse(redirectUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the start succeed from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener gets the routed URL even when no activity could be started.
        if(listener != null) {
            listener.onPageRedirect(view, redirectUrl);
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if(listener != null) {
            listener.onPageFinished(view);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default handling cancels the load on certificate errors
        super.onReceivedSslError(view, handler, error);
    }
}
