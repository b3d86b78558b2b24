/*
 * Holds two process-wide static settings, the app key and the location switch, which the request
 * builders read while building ads. It also maps each ad kind to its implementation class. The
 * class getters ignore their Context and always return the same class.
 */
package com.altelin.exelbid;

import android.content.Context;
import android.text.TextUtils;

import com.altelin.exelbid.lib.ads.controller.AdInterstitialController;
import com.altelin.exelbid.lib.ads.view.AdView;
import com.altelin.exelbid.lib.ads.view.Interstitial;
import com.altelin.exelbid.lib.ads.view.Native;
import com.altelin.exelbid.lib.ads.view.NativeManager;
import com.altelin.exelbid.lib.ads.view.NativeMulti;
import com.altelin.exelbid.lib.event.EventBus;

/**
 * Keeps the SDK's settings and hands the public wrappers their implementation classes.
 */
public class ExelBidUtils {
	private static String sAppKey;
	/**
	 * Defaults to false, so coordinates are sent whenever a location is supplied, until this is
	 * switched on.
	 */
	private static boolean sLocationDisable;
	
	/**
	 * The key is sent with every ad request; an empty key is not kept.
	 */
	public static boolean setAppKey(Context context, String appKey) {
		// A null or empty key returns false and leaves both the earlier key and any event bus
		// registration untouched.
		if (TextUtils.isEmpty(appKey)) return false;
		// Registration happens only for an accepted key, and before the key is stored.
		EventBus.register(context);
		sAppKey = appKey;
		return true;
	}
	
	public static String getAppKey() {
		return sAppKey;
	}
	
	/**
	 * Always returns true; the value is simply overwritten.
	 */
	public static boolean setLocationDisable(boolean disable) {
		sLocationDisable = disable;
		return true;
	}
	
	public static boolean isLocationDisable() {
		return sLocationDisable;
	}
	
	public static Class<?> getAdBannerView(Context context) {
		return AdView.class;
	}
	
	public static Class<?> getAdInterstitial(Context context) {
		return Interstitial.class;
	}
	
	public static Class<?> getInterstitialController(Context context) {
		return AdInterstitialController.class;
	}
	
	public static Class<?> getAdNative(Context context) {
		return Native.class;
	}
	
	public static Class<?> getAdNativeManager(Context context) {
		return NativeManager.class;
	}
	
	public static Class<?> getAdNativeMulti(Context context) {
		return NativeMulti.class;
	}
}
