/*
 * Carries the native ad's layout choice and asset view ids from the app to the native renderer. It
 * is built with one of two constructors and then chained setters, each of which returns the same
 * binder. Each constructor fills either the layout id or the root view, leaving the other at -1 or
 * null.
 */
package com.altelin.exelbid.common;

import android.view.View;

/**
 * 네이티브 광고가 표시될 레이아웃(레이아웃 아이디 또는 루트 뷰)과 각 에셋 뷰 아이디에 대한 바인더 <br>
 * 지정하지 않은 아이디는 -1
 */
public class NativeViewBinder {
	/**
	 * -1 marks an id left unset, both for the layout and for every asset.
	 */
	private int mLayoutId = -1;
	private View mRootLayout;
	private int mTitleId = -1;
	private int mTextId = -1;
	private int mCtaId = -1;
	private int mIconId = -1;
	private int mMainId = -1;
	private int mRatingBarId = -1;
	private int mAdInfoId = -1;
	
	/**
	 * 리스트 어댑터가 광고 행마다 inflate 할 레이아웃
	 * @param layoutId 레이아웃 아이디
	 */
	public NativeViewBinder(int layoutId) {
		mLayoutId = layoutId;
	}
	
	/**
	 * 이미 화면에 있는 뷰에 광고를 표시
	 * @param rootLayout 광고 루트 뷰
	 */
	public NativeViewBinder(View rootLayout) {
		mRootLayout = rootLayout;
	}
	
	/**
	 * Setters overwrite, so the last call for an asset wins.
	 */
	public NativeViewBinder setTitleId(int id) {
		mTitleId = id;
		return this;
	}
	
	public NativeViewBinder setTextId(int id) {
		mTextId = id;
		return this;
	}
	
	public NativeViewBinder setCtaId(int id) {
		mCtaId = id;
		return this;
	}
	
	public NativeViewBinder setIconId(int id) {
		mIconId = id;
		return this;
	}
	
	public NativeViewBinder setMainId(int id) {
		mMainId = id;
		return this;
	}
	
	public NativeViewBinder setRatingBarId(int id) {
		mRatingBarId = id;
		return this;
	}
	
	public NativeViewBinder setAdInfoId(int id) {
		mAdInfoId = id;
		return this;
	}
	
	public int getLayoutId() {
		return mLayoutId;
	}
	
	public View getRootLayout() {
		return mRootLayout;
	}
	
	public int getTitleId() {
		return mTitleId;
	}
	
	public int getTextId() {
		return mTextId;
	}
	
	public int getCtaId() {
		return mCtaId;
	}
	
	public int getIconId() {
		return mIconId;
	}
	
	public int getMainId() {
		return mMainId;
	}
	
	public int getRatingBarId() {
		return mRatingBarId;
	}
	
	public int getAdInfoId() {
		return mAdInfoId;
	}
}
