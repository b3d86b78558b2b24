/*
 * Static entry points that pass the app key and the location switch to ExelBidUtils and return its
 * boolean result.
 */
package com.altelin.exelbid;

import android.content.Context;

public class ExelBid {
	public static boolean setAppKey(Context context, String appKey) {
		return ExelBidUtils.setAppKey(context, appKey);
	}
	
	public static boolean setLocationDisable(boolean disable) {
		return ExelBidUtils.setLocationDisable(disable);
	}
}
