/*
 * Native ad events for several ad units, each callback naming its ad unit id first.
 */
package com.altelin.exelbid.common;

/**
 * 여러 지면의 네이티브 광고 상태에 대한 리스너, 지면 아이디가 첫 인자
 */
public interface OnAdNativeMultiListener {
	void onLoaded(String adUnitId);
	
	void onFailed(String adUnitId, ExelBidError error);
	
	void onClick(String adUnitId);
	
	void onShow(String adUnitId);
}
