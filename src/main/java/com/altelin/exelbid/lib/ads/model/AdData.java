/*
 * Plain serializable holder of one parsed ad. ExelBidAdRequest fills it from the response body and
 * headers, and Interstitial passes it whole to the interstitial activity.
 */
package com.altelin.exelbid.lib.ads.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One ad as the server answered it. It travels to the interstitial activity as the extra "data".
 */
public class AdData implements Serializable {
    /**
     * Stays null on a no-fill answer, because the type header is read only when the body is
     * non-empty.
     */
    public AdType adType;
    /**
     * The creative's HTML.
     */
    public String response_data;
    public String creative_orientation;
    /**
     * A click goes out through this prefix, followed by the encoded target URL.
     */
    public String clickTrackingUrl;
    public String impressionTrackingUrl;
    public String adInfoUrl;
    public String adInfoImgUrl;
    /**
     * The native ad's JSON; null for other ads, and never sent with the activity's intent.
     */
    public transient JSONObject customEventData;
    public boolean isImpressionRequest;
    /**
     * Native positions from the server: fixed list positions and the repeat interval, -1 when none.
     */
    public int[] fixed;
    /**
     * Overwritten only when an X-Repeat header is present.
     */
    public int repeating = -1;
}
