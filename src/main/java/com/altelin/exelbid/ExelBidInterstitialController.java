/*
 * Activity-bound controller facade. The constructor loads a Class through
 * ExelBidUtils.getInterstitialController and builds it with an Activity argument, and each method
 * then forwards to the delegate's public method of the same name. The methods mirror Activity
 * callbacks and pass their arguments through unchanged. A missing Class or instance turns every
 * call into a no-op, and reflection or delegate exceptions are printed, not rethrown.
 */
package com.altelin.exelbid;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ExelBidInterstitialController {
	private Class<?> mClass;
	private Object mExelBidInterstitialController;

	public ExelBidInterstitialController(Activity activity) {
		if (mClass == null) {
			mClass = ExelBidUtils.getInterstitialController(activity);
		}
		
		if (mClass == null) return;
		
		Constructor<?> c = null;
		Class<?>[] clist = {Activity.class};
		try {
			c = mClass.getConstructor(clist);
			mExelBidInterstitialController = c.newInstance(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// TODO : ****************** public 인 함수만 정의 
	
	public void onCreate() {
		if (mClass == null || mExelBidInterstitialController == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("onCreate");
			fun.invoke(mExelBidInterstitialController);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	

	public void onResume() {
		if (mClass == null || mExelBidInterstitialController == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("onResume");
			fun.invoke(mExelBidInterstitialController);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	

	public void onPause() {
		if (mClass == null || mExelBidInterstitialController == null) return;
		
		Method fun = null;
		try {
			fun = mClass.getMethod("onPause");
			fun.invoke(mExelBidInterstitialController);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	

	public void onDestory() {
		if (mClass == null || mExelBidInterstitialController == null) return;
		
		Method fun = null;
		try {
			// Looks up a delegate method spelled onDestory, matching this wrapper's own method
			// name.
			fun = mClass.getMethod("onDestory");
			fun.invoke(mExelBidInterstitialController);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (mClass == null || mExelBidInterstitialController == null) return;
		
		Method fun = null;
		try {
			// The int arguments are boxed for invoke and unboxed again to match the int.class
			// parameters. intent is forwarded as given, even if it is null.
			fun = mClass.getMethod("onActivityResult", int.class, int.class, Intent.class);
			fun.invoke(mExelBidInterstitialController, requestCode, responseCode, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
}
