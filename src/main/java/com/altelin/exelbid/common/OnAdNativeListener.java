/*
 * Callbacks for a single native ad: loaded, failed with an error, clicked and shown.
 */
package com.altelin.exelbid.common;

/**
 * 네이티브 광고 상태에 대한 리스너
 */
public interface OnAdNativeListener {
	void onLoaded();
	
	void onFailed(ExelBidError error);
	
	void onClick();
	
	void onShow();
}
