/*
 * Maps an ad's type and format to the web view that renders it. Only the HTML type produces a
 * view, so callers must handle a null result.
 */
package com.altelin.exelbid.lib.ads.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.altelin.exelbid.lib.ads.model.AdData;
import com.altelin.exelbid.lib.ads.model.AdFormat;
import com.altelin.exelbid.lib.ads.model.AdType;

public class AdViewFactory {

    /**
     * Returns null for every type but HTML, including rewarded video and any type that matches no
     * branch. For HTML, the INTERSTITIAL format selects InterstitialAdView, and any other format,
     * null included, selects HtmlAdView.
     */
    public static View getAdView(Context context, @NonNull AdData adData, AdFormat adFormat) {
        View view = null;
        if (AdType.CUSTOM.equals(adData.adType)) {

        } else if (AdType.STATIC_NATIVE.equals(adData.adType)) {

        } else if (AdType.VIDEO_NATIVE.equals(adData.adType)) {

        } else if(AdType.REWARDED_VIDEO.equals(adData.adType)) {
            //	no view
        } else if (AdType.HTML.equals(adData.adType)) {
            if(AdFormat.INTERSTITIAL.equals(adFormat)) {
                view = new InterstitialAdView(context, adData);
            } else {
                view = new HtmlAdView(context, adData);
            }
        } else if (AdType.MRAID.equals(adData.adType)) {

        } else if (AdType.INTERSTITIAL.equals(adData.adType)) {

        }
        return view;
    }
}
