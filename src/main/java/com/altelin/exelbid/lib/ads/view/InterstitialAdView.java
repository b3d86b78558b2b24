/*
 * Web ad view for interstitial HTML ads, wired the same way: initialize attaches the link-routing
 * client and the page listener.
 */
package com.altelin.exelbid.lib.ads.view;

import android.content.Context;

import com.altelin.exelbid.lib.ads.model.AdData;

public class InterstitialAdView extends AdWebView{

    public InterstitialAdView(Context context, AdData adData) {
        super(context, adData);
    }

    public void initialize(AdPageListener listener) {
        this.setWebViewClient(new AdWebViewClient(this.getContext(), listener));
    }
}
