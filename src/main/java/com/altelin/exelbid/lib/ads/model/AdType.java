/*
 * Ad kinds named by the X-Adtype header, matched against the upper-cased header value.
 */
package com.altelin.exelbid.lib.ads.model;

public enum AdType {
    CUSTOM,
    STATIC_NATIVE,
    VIDEO_NATIVE,
    REWARDED_VIDEO,
    HTML,
    MRAID,
    INTERSTITIAL
}
