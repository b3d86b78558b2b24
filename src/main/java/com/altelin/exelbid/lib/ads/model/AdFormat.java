/*
 * Tells AdViewFactory whether to build a banner view or an interstitial view.
 */
package com.altelin.exelbid.lib.ads.model;

public enum AdFormat {
    BANNER,
    INTERSTITIAL
}
