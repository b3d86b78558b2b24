package com.altelin.exelbid.common;

/**
 * 네이티브 고정 위치 설정을 하는 클래스
 */
public class ExelBidClientPositioning extends BaseAdPositionning {
	
	/**
 	* ExelBidClientPositioning 생성
 	*/
	public ExelBidClientPositioning() {
		// Adds nothing to the base; positions are whatever the app sets.
		super();
	}
}
