/*
 * Banner callbacks for load, failure with an ExelBidError, and click.
 */
package com.altelin.exelbid.common;

/**
 * 배너 광고 상태에 대한 리스너
 */
public interface OnBannerAdListener {
	void onAdLoaded();
	
	void onAdFailed(ExelBidError error);
	
	void onAdClicked();
}
