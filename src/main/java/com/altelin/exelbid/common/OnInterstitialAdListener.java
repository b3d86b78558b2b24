/*
 * Interstitial callbacks: loaded, shown, dismissed, failed with an error, and clicked.
 */
package com.altelin.exelbid.common;

/**
 * 인터스티셜 광고 상태에 대한 리스너
 */
public interface OnInterstitialAdListener {
	void onInterstitialLoaded();
	
	void onInterstitialShow();
	
	void onInterstitialDismiss();
	
	void onInterstitialFailed(ExelBidError error);
	
	void onInterstitialClicked();
}
