/*
 * Wraps an object of a class that ExelBidUtils.getAdNativeMulti returns at run time, built from a
 * Context alone, and forwards each public call to the method of the same name through reflection.
 * Loading, readiness and showing come in three forms: without arguments, keyed by an ad unit id,
 * and the loadAdAll and showAll methods. View binders are registered for each ad unit id through
 * addNativeViewBinder. As in the single-ad wrapper, a missing class or a failed constructor leaves
 * the wrapper inert. A failed call prints its stack trace and returns false, or nothing.
 */
package com.altelin.exelbid;

import android.content.Context;
import android.location.Location;

import com.altelin.exelbid.common.NativeAsset;
import com.altelin.exelbid.common.NativeImageControllor;
import com.altelin.exelbid.common.NativeViewBinder;
import com.altelin.exelbid.common.OnAdNativeMultiListener;

import java.lang.reflect.Method;

public class ExelBidNativeMulti {
    /**
     * The target instance. When it is null, every method skips the call, isReady returns false and
     * the void methods do nothing.
     */
    private Object mExelBidNativeMulti;
    private Class<?> mClass;
    public ExelBidNativeMulti(Context context) {
        // The field is always null when the constructor starts, so the class lookup runs once for
        // each wrapper created.
        if(mClass == null) {
            mClass = ExelBidUtils.getAdNativeMulti(context);
            if(mClass == null) {
                return;
            }
        }
        // Only a public constructor that takes exactly one Context matches. Any other signature
        // throws NoSuchMethodException, which the catch below absorbs.
        Class[] cArg = new Class[1];
        cArg[0] = Context.class;

        try {
            mExelBidNativeMulti = mClass.getConstructor(cArg).newInstance(context);
        } catch (Exception e) {
            // The wrapper is still returned after this failure, but every later call is skipped.
            e.printStackTrace();
        }
    }

    public void loadAd() {

        if(mClass != null && mExelBidNativeMulti != null){
            try {
                Method method = mClass.getMethod("loadAd", new Class[]{});
                // The empty type array selects the no-argument loadAd and not the loadAd(String)
                // overload further down.
                method.invoke(mExelBidNativeMulti,new Object[] { });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setNativeImageController(NativeImageControllor nativeRender){
        if(mClass != null && mExelBidNativeMulti != null){
            try {
                Method method = mClass.getMethod("setNativeImageController", new Class[]{NativeImageControllor.class});
                method.invoke(mExelBidNativeMulti,nativeRender);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void show() {

        if(mClass != null && mExelBidNativeMulti != null){
            try {
                Method method = mClass.getMethod("show", new Class[]{});
                method.invoke(mExelBidNativeMulti,new Object[] { });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * False here means either "not ready" or "no backend or call failed". The two cases look the
     * same to the caller.
     */
    public boolean isReady() {
        if(mClass != null && mExelBidNativeMulti != null){
            try {
                Method method = mClass.getMethod("isReady", new Class[]{});
                // The cast unboxes the result. A null return throws NullPointerException, which
                // the catch turns into false.
                return (boolean) method.invoke(mExelBidNativeMulti,new Object[] { });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Binders are keyed by ad unit id, and those same ids are what loadAd(String), isReady(String)
     * and show(String) take.
     */
    public void addNativeViewBinder(String adUnitId, NativeViewBinder nativeViewBinder) {
        if(mClass != null && mExelBidNativeMulti != null){
            try {
                Method method = mClass.getMethod("addNativeViewBinder", new Class[]{String.class, NativeViewBinder.class});
                method.invoke(mExelBidNativeMulti,adUnitId,nativeViewBinder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setGender(boolean gender) {
        if(mClass != null && mExelBidNativeMulti != null){
            try {
                Method method = mClass.getMethod("setGender", new Class[]{boolean.class});
                method.invoke(mExelBidNativeMulti,gender);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setYob(String yob) {
        if(mClass != null && mExelBidNativeMulti != null){
            try {
                Method method = mClass.getMethod("setYob", new Class[]{String.class});
                method.invoke(mExelBidNativeMulti,yob);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setLocation(Location location) {
        if(mClass != null && mExelBidNativeMulti != null){
            try {
                Method method = mClass.getMethod("setLocation", new Class[]{Location.class});
                method.invoke(mExelBidNativeMulti,location);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addKeyword(String key, String value) {
        if(mClass != null && mExelBidNativeMulti != null){
            try {
                Method method = mClass.getMethod("addKeyword", new Class[]{String.class, String.class});
                method.invoke(mExelBidNativeMulti,key,value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setTestMode(boolean testMode) {
        if(mClass != null && mExelBidNativeMulti != null){
            try {
                Method method = mClass.getMethod("setTestMode", new Class[]{boolean.class});
                method.invoke(mExelBidNativeMulti,testMode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setCoppa(boolean value) {
        if(mClass != null && mExelBidNativeMulti != null){
            try {
                Method method = mClass.getMethod("setCoppa", new Class[]{boolean.class});
                method.invoke(mExelBidNativeMulti,value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setRequiredAsset(NativeAsset[] requiredAsset) {
        if(mClass != null && mExelBidNativeMulti != null){
            try {
                Method method = mClass.getMethod("setRequiredAsset", new Class[]{NativeAsset[].class});
                // Wrapping the array in Object[] makes invoke pass it as a single argument.
                // Without the wrapper, its elements would be spread out as separate arguments and
                // the call would fail.
                method.invoke(mExelBidNativeMulti,new Object[]{requiredAsset});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void loadAdAll() {

        if(mClass != null && mExelBidNativeMulti != null){
            try {
                Method method = mClass.getMethod("loadAdAll", new Class[]{});
                method.invoke(mExelBidNativeMulti,new Object[] { });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * This overload's parameter is an ad unit id, unlike the keyword parameter of the single-ad
     * wrapper's loadAd(String).
     */
    public void loadAd(String adUnitId) {

        if(mClass != null && mExelBidNativeMulti != null){
            try {
                Method method = mClass.getMethod("loadAd", new Class[]{String.class});
                method.invoke(mExelBidNativeMulti,adUnitId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the String overload of isReady, separate from the no-argument one. It returns false
     * on any failure.
     */
    public boolean isReady(String adUnitId) {
        if(mClass != null && mExelBidNativeMulti != null){
            try {
                Method method = mClass.getMethod("isReady", new Class[]{String.class});
                return (boolean) method.invoke(mExelBidNativeMulti,adUnitId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void show(String adUnitId) {

        if(mClass != null && mExelBidNativeMulti != null){
            try {
                Method method = mClass.getMethod("show", new Class[]{String.class});
                method.invoke(mExelBidNativeMulti,adUnitId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolved by name with no parameters. If the target has no public showAll method, the call is
     * only printed and nothing is shown.
     */
    public void showAll() {

        if(mClass != null && mExelBidNativeMulti != null){
            try {
                Method method = mClass.getMethod("showAll", new Class[]{});
                method.invoke(mExelBidNativeMulti,new Object[] { });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener is set through a method after construction, unlike the single-ad wrapper, which
     * passes its listener to the constructor. An inert wrapper drops it silently.
     */
    public void setOnNativeMultiListener(OnAdNativeMultiListener onNativeMultiListener) {
        if(mClass != null && mExelBidNativeMulti != null){
            try {
                Method method = mClass.getMethod("setOnNativeMultiListener", new Class[]{OnAdNativeMultiListener.class});
                method.invoke(mExelBidNativeMulti,onNativeMultiListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
