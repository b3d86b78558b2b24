package com.altelin.exelbid.common;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 네이티브 광고 삽입 위치 지정에 대한 설정 클래스 <br>
 * 고정 위치 및 주기적으로 반복되는 부분 설정
 * @see ExelBidServerPositioning
 */
public abstract class BaseAdPositionning {
	
	/**
	 * 고정 NATIVE 광고 위치에 대한 LIST
	 */
	private ArrayList<Integer> mFixedPosition = new ArrayList<Integer>();
	/**
	 * 반복 NATIVE 광고 위치에 대한 간격
	 */
	private int mRepeatInterval = -1;
	
	/**
	 * BaseAdPositioning 생성
	 */
	public  BaseAdPositionning() {
	}
	
	/**
	 * 기존 리스트에 고정위치 추가
	 * @param position 네이티브 광고 위치
	 */
	public BaseAdPositionning addFixedPosition(int position) {
		// This does not sort, so the list keeps call order until a later addFixedPositions sorts
		// it.
		mFixedPosition.add(position);
		
		return this;
	}
	
	public BaseAdPositionning addFixedPositions(int[] positions) {
		// A null array changes nothing.
		if (positions == null) return this;
		
		for (int position : positions) {
			mFixedPosition.add(position);
		}
		
		// Sorts into ascending order and keeps duplicates.
		Collections.sort(mFixedPosition);
		return this;
	}
	
	public ArrayList<Integer> getFixedPosition() {
		// Returns the live list, not a copy.
		return mFixedPosition;
	}
	
	/**
	 * 반복되어야 할 단위 위치 설정
	 * @param repeatInterval
	 */
	public BaseAdPositionning setRepeatInterval(int repeatInterval) {
		// No range check is made; the default is -1.
		mRepeatInterval = repeatInterval;
		return this;
	}
	
	public int getRepeatInterval() {
		return mRepeatInterval;
	}
}
