/*
 * The same four native ad events, each one tagged first with the ad's key string.
 */
package com.altelin.exelbid.common;

/**
 * 네이티브 매니저 광고 상태에 대한 리스너, 광고 키가 첫 인자
 */
public interface OnAdNativeManagerListener {
	void onLoaded(String key);
	
	void onFailed(String key, ExelBidError error);
	
	void onShow(String key);
	
	void onClick(String key);
}
