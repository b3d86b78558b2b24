package com.altelin.exelbid.common;

/**
 * 네이티브 광고 위치를 서버 설정 값으로 제어하는 클래스
 */
public class ExelBidServerPositioning extends BaseAdPositionning {

	public ExelBidServerPositioning() {
		// Adds nothing to the base class.
		super();
	}

}
