/*
 * Banner view that hosts a delegate loaded through reflection. The constructor asks
 * ExelBidUtils.getAdBannerView for a Class, builds an instance of it with a (Context,
 * AttributeSet) constructor, and adds that instance as a child of this FrameLayout. Each public
 * method then looks up the same-named public method on that Class by its exact parameter types and
 * invokes it on the delegate. When no Class or instance exists, the forwarding calls do nothing,
 * though setVisibility still updates this wrapper. Any reflection or delegate exception is printed
 * and swallowed, so callers never see a failure.
 */
package com.altelin.exelbid;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.altelin.exelbid.common.OnBannerAdListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ExelBidAdView extends FrameLayout {
	/**
	 * The delegate's Class as returned by ExelBidUtils. It stays null when none is found, which
	 * turns off all forwarding.
	 */
	private Class<?> mClass;
	/**
	 * The delegate instance. It is null if the Class was missing or its construction threw.
	 */
	private Object mExelBidAdView;

	public ExelBidAdView(Context context) {
        this(context, null);
    }

    public ExelBidAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

	private void init(Context context, AttributeSet attributeSet) {
		if (mClass == null) {
			mClass = ExelBidUtils.getAdBannerView(context);
		}
		
		// Without a Class there is nothing to build, so the view stays an empty FrameLayout.
		if (mClass == null) return;
		
		Constructor<?> c = null;
		Class<?>[] clist = {Context.class, AttributeSet.class};
		try {
			c = mClass.getConstructor(clist);
			mExelBidAdView = c.newInstance(context, attributeSet);
			// Re-applies the wrapper's current visibility through the override below, which now
			// has a delegate to forward it to.
			setVisibility(getVisibility());
			// The cast throws ClassCastException if the delegate is not a FrameLayout. That
			// exception lands in the catch after mExelBidAdView is already set, so forwarding
			// still reaches the delegate, but the delegate is not added as a child.
			addView((FrameLayout) mExelBidAdView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// TODO : ****************** public 인 함수만 정의 
	
	public void setAdUnitId(String unitid) {
		if (mClass == null || mExelBidAdView == null) return;
		Method fun;
		try {
			fun = mClass.getMethod("setAdUnitId", String.class);
			fun.invoke(mExelBidAdView, unitid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void loadAd() {
		if (mClass == null || mExelBidAdView == null) return;
		Method fun;
		try {
			fun = mClass.getMethod("loadAd");
			fun.invoke(mExelBidAdView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void destroy() {
		if (mClass == null || mExelBidAdView == null) return;
		Method fun;
		try {
			fun = mClass.getMethod("destroy");
			fun.invoke(mExelBidAdView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setTestMode( boolean testmode ) {
		if (mClass == null || mExelBidAdView == null) return;
		Method fun;
		try {
			// boolean.class must match the delegate's primitive parameter, and invoke unboxes the
			// autoboxed Boolean argument back to boolean.
			fun = mClass.getMethod("setTestMode", boolean.class );
			fun.invoke(mExelBidAdView, testmode );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setCoppa( boolean coppa ) {
		if (mClass == null || mExelBidAdView == null) return;
		Method fun;
		try {
			fun = mClass.getMethod("setCoppa", boolean.class );
			fun.invoke(mExelBidAdView, coppa );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setYob( String yob ) {
		if (mClass == null || mExelBidAdView == null) return;
		Method fun;
		try {
			fun = mClass.getMethod("setYob", String.class );
			fun.invoke(mExelBidAdView, yob );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setGender(boolean gender) {
		if (mClass == null || mExelBidAdView == null) return;
		Method fun;
		try {
			fun = mClass.getMethod("setGender", boolean.class );
			fun.invoke(mExelBidAdView, gender );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setLocation(final Location location) {
		if (mClass == null || mExelBidAdView == null) return;
		Method fun;
		try {
			fun = mClass.getMethod("setLocation", Location.class );
			fun.invoke(mExelBidAdView, location);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addKeyword(String key, String value) {
		if (mClass == null || mExelBidAdView == null) return;
		Method fun;
		try {
			fun = mClass.getMethod("addKeyword", String.class, String.class);
			fun.invoke(mExelBidAdView, key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setAdListener( OnBannerAdListener listener ) {
		if (mClass == null || mExelBidAdView == null) return;
		Method fun;
		try {
			// getMethod matches parameter types exactly, so the delegate must declare this
			// listener interface as the parameter, not a subtype or supertype.
			fun = mClass.getMethod("setAdListener", OnBannerAdListener.class );
			fun.invoke(mExelBidAdView, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		// The wrapper updates its own visibility first, so that change happens even when no
		// delegate exists.
		super.setVisibility(visibility);
		if (mClass == null || mExelBidAdView == null) return;
		Method fun;
		try {
			fun = mClass.getMethod("setVisibility", int.class);
			fun.invoke(mExelBidAdView, visibility);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setAutoreflashDisable() {
		if (mClass == null || mExelBidAdView == null) return;
		Method fun;
		try {
			fun = mClass.getMethod("setAutoreflashDisable");
			fun.invoke(mExelBidAdView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setFullWebview( boolean full ) {
		if (mClass == null || mExelBidAdView == null) return;
		Method fun;
		try {
			fun = mClass.getMethod("setFullWebview", boolean.class);
			fun.invoke(mExelBidAdView, full);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
