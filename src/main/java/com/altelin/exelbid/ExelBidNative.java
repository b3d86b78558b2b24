/*
 * Native ad facade. The constructor gets a Class from ExelBidUtils.getAdNative and builds a
 * delegate with (Context, String, OnAdNativeListener), so the listener is wired in before any
 * other call. Setters, loadAd, show and startInfo each find the delegate's same-named public
 * method by exact parameter types and invoke it. isReady and getNativeAdData cast and return the
 * delegate's result. With no Class or instance, void methods do nothing, isReady gives false and
 * getNativeAdData gives null; exceptions are printed and swallowed, falling back to those same
 * defaults.
 */
package com.altelin.exelbid;

import android.content.Context;
import android.location.Location;

import com.altelin.exelbid.common.AdNativeData;
import com.altelin.exelbid.common.NativeAsset;
import com.altelin.exelbid.common.NativeImageControllor;
import com.altelin.exelbid.common.NativeViewBinder;
import com.altelin.exelbid.common.OnAdNativeListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ExelBidNative {
	private Class<?> mClass;
	private Object mExelBidNative;

	public ExelBidNative(Context context, String key, OnAdNativeListener listener) {
		if (mClass == null) {
			// The Class is resolved once per instance with no retry, so a null here leaves the
			// object inert.
			mClass = ExelBidUtils.getAdNative(context);
		}
		
		if (mClass == null) return;
		
		Constructor<?> c = null;
		Class<?>[] clist = {Context.class, String.class, OnAdNativeListener.class};
		try {
			c = mClass.getConstructor(clist);
			// A throwing constructor leaves mExelBidNative null, which every method below checks
			// first.
			mExelBidNative = c.newInstance(context, key, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// TODO : ****************** public 인 함수만 정의 
	public void setNativeViewBinder(NativeViewBinder binder) {
		if (mClass == null || mExelBidNative == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("setNativeViewBinder", NativeViewBinder.class );
			fun.invoke(mExelBidNative, binder);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public void loadAd() {
		if (mClass == null || mExelBidNative == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("loadAd" );
			fun.invoke(mExelBidNative);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public void setGender(final boolean gender) {
		if (mClass == null || mExelBidNative == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("setGender", boolean.class );
			fun.invoke(mExelBidNative, gender );
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public void setYob( String yob ) {
		if (mClass == null || mExelBidNative == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("setYob", String.class );
			fun.invoke(mExelBidNative, yob );
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public void setLocation(final Location l) {
		if (mClass == null || mExelBidNative == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("setLocation", Location.class );
			fun.invoke(mExelBidNative, l );
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public void addKeyword(final String key, final String value) {
		if (mClass == null || mExelBidNative == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("addKeyword", String.class, String.class );
			fun.invoke(mExelBidNative, key, value );
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public void setTestMode(boolean tf) {
		if (mClass == null || mExelBidNative == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("setTestMode", boolean.class );
			fun.invoke(mExelBidNative, tf );
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public void setCoppa(boolean tf) {
		if (mClass == null || mExelBidNative == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("setCoppa", boolean.class );
			fun.invoke(mExelBidNative, tf );
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	
	public void setAdUnitId(String key) {
		if (mClass == null || mExelBidNative == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("setAdUnitId", String.class );
			fun.invoke(mExelBidNative, key );
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public void setRequiredAsset(NativeAsset [] assets) {
		if (mClass == null || mExelBidNative == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("setRequiredAsset", NativeAsset[].class );
			// Method.invoke takes Object..., and a NativeAsset[] is itself an Object[], so passing
			// assets directly would spread its elements as separate arguments. With three assets,
			// invoke would see three arguments for a one-parameter method and throw
			// IllegalArgumentException. Wrapping the array makes it a single argument, and a null
			// assets array arrives as one null.
			fun.invoke(mExelBidNative, new Object[] {assets} );
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public void setNativeImageController(NativeImageControllor controllor) {
		if (mClass == null || mExelBidNative == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("setNativeImageController", NativeImageControllor.class );
			fun.invoke(mExelBidNative, controllor );
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public void show() {
		if (mClass == null || mExelBidNative == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("show");
			fun.invoke(mExelBidNative );
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public boolean isReady() {
		if (mClass == null || mExelBidNative == null) return false;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("isReady");
			// A null result fails unboxing with NullPointerException, which is caught below so
			// control reaches return false.
			return (Boolean) fun.invoke(mExelBidNative );
		} catch (Exception e) {
			e.printStackTrace();
		}	
		// Reached only after an exception, since successful calls return inside the try.
		return false;
	}
	
	public AdNativeData getNativeAdData() {
		if (mClass == null || mExelBidNative == null) return null;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("getNativeAdData");
			// A result of another type throws ClassCastException, which is caught so the method
			// falls through to return null. A null result is returned as is.
			return (AdNativeData) fun.invoke(mExelBidNative );
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return null;
	}
	
	public void startInfo() {
		if (mClass == null || mExelBidNative == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("startInfo");
			fun.invoke(mExelBidNative );
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
}
