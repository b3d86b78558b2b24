/*
 * Native ad fields a request can require. toString gives the JSON key that AdNativeData reads for
 * each field.
 */
package com.altelin.exelbid.common;

public enum NativeAsset {

	TITLE("title"),
	ICON("icon"),
	MAINIMAGE("main"),
	DESC("desc"),
	CTATEXT("ctatext"),
	RATING("rating"),
	CLICKTRACKER("clktracker"),
	IMPTRACKER("imptracker");
	
	private String text;
	
	private NativeAsset(String text) {
		this.text = text;
	}
	
	@Override
	public String toString() {
		return text;
	}
	
}
