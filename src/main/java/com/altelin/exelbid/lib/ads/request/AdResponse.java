/*
 * Filled by ExelBidAdRequest.parseResponse. mAdData is always set, even on no fill, while the size
 * and refresh fields stay null when their headers are missing. The refresh interval is in
 * milliseconds.
 */
package com.altelin.exelbid.lib.ads.request;

import com.altelin.exelbid.lib.ads.model.AdData;

/**
 * The server's answer: the ad, its size and the refresh interval; null where the server sent none.
 */
public class AdResponse {
    public AdData mAdData;
    public Integer mWidth;
    public Integer mHeight;
    public Integer mRefreshTimeMillis;
}
