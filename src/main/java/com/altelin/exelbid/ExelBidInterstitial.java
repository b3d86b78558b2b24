/*
 * Interstitial ad facade that holds a delegate built through reflection from the Class returned by
 * ExelBidUtils.getAdInterstitial, using the delegate's (Context, String) constructor. Each public
 * method finds the delegate's same-named public method by exact parameter types and invokes it,
 * except destroy, which calls a method named onDestory. If the Class or instance is missing,
 * methods return without effect and isReady returns false. Any exception from lookup or from the
 * delegate is printed and swallowed. Nothing here enforces an order such as load before show; that
 * is left to the delegate.
 */
package com.altelin.exelbid;

import android.content.Context;
import android.location.Location;
import android.view.ViewGroup;

import com.altelin.exelbid.common.OnInterstitialAdListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ExelBidInterstitial {
	private Class<?> mClass;
	private Object mExelBidInterstitial;

	public ExelBidInterstitial(Context context, String value) {
		if (mClass == null) {
			// The Class is looked up once per instance, so a null result leaves the facade inert
			// for its whole life.
			mClass = ExelBidUtils.getAdInterstitial(context);
		}
		
		if (mClass == null) return;
		
		Constructor<?> c = null;
		Class<?>[] clist = {Context.class, String.class};
		try {
			c = mClass.getConstructor(clist);
			// If the constructor throws, mExelBidInterstitial stays null and every later call
			// returns early.
			mExelBidInterstitial = c.newInstance(context, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// TODO : ****************** public 인 함수만 정의 
	
	public void destroy() {
		if (mClass == null || mExelBidInterstitial == null) return;
		
		Method fun = null;
		try {
			// The delegate method looked up is named onDestory, not destroy. A lookup miss throws
			// NoSuchMethodException, which is only printed.
			fun = mClass.getMethod("onDestory");
			fun.invoke(mExelBidInterstitial);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void load() {
		if (mClass == null || mExelBidInterstitial == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("loadAd");
			fun.invoke(mExelBidInterstitial);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void loadView() {
		if (mClass == null || mExelBidInterstitial == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("loadView");
			fun.invoke(mExelBidInterstitial);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void show() {
		if (mClass == null || mExelBidInterstitial == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("show");
			fun.invoke(mExelBidInterstitial);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setYob( String yob ) {
		if (mClass == null || mExelBidInterstitial == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("setYob", String.class);
			// yob is passed unchanged, including null, since invoke accepts null for a reference
			// parameter.
			fun.invoke(mExelBidInterstitial, yob );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setGender( boolean gender ) {
		if (mClass == null || mExelBidInterstitial == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("setGender", boolean.class);
			fun.invoke(mExelBidInterstitial, gender );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addKeyword(String key, String value) {
		if (mClass == null || mExelBidInterstitial == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("addKeyword", String.class, String.class );
			fun.invoke(mExelBidInterstitial, key, value );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setLocation(final Location l) {
		if (mClass == null || mExelBidInterstitial == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("setLocation", Location.class );
			fun.invoke(mExelBidInterstitial, l );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setTestMode(boolean testMode) {
		if (mClass == null || mExelBidInterstitial == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("setTestMode", boolean.class );
			fun.invoke(mExelBidInterstitial, testMode );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setCoppa(boolean coppa) {
		if (mClass == null || mExelBidInterstitial == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("setCoppa", boolean.class );
			fun.invoke(mExelBidInterstitial, coppa );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setInterstitialAdListener( OnInterstitialAdListener listener ) {
		if (mClass == null || mExelBidInterstitial == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("setInterstitialAdListener", OnInterstitialAdListener.class );
			fun.invoke(mExelBidInterstitial, listener );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setAdBindLayout(ViewGroup view) {
		if (mClass == null || mExelBidInterstitial == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("setAdBindLayout", ViewGroup.class );
			fun.invoke(mExelBidInterstitial, view );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isReady() {
		if (mClass == null || mExelBidInterstitial == null) return false;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("isReady");
			// The reflected result is cast to Boolean and unboxed. A null return would throw
			// NullPointerException here, and the catch turns that into false.
			return (Boolean) fun.invoke(mExelBidInterstitial );
		} catch (Exception e) {
			e.printStackTrace();
			// Any lookup or delegate failure reports not ready instead of propagating.
			return false;
		}
	}
	
	public void setAdUnitId( String id ) {
		if (mClass == null || mExelBidInterstitial == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("setAdUnitId", String.class );
			fun.invoke(mExelBidInterstitial, id );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
