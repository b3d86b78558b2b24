/*
 * Wraps an object of a class that ExelBidUtils.getAdNativeManager returns at run time, and
 * forwards each public call to the method of the same name on that object through reflection. The
 * constructor finds the class and builds the instance with a Context, an ad unit id and a
 * listener. If either step fails, the wrapper stays inert. Every other method checks that both
 * fields are set, looks up its target method by name and parameter types on each call, and invokes
 * it. On any exception it prints the stack trace and returns a fallback: null, false, 0, the
 * caller's own argument, or an empty map. A caller therefore cannot tell a missing backend from a
 * real result that happens to equal the fallback.
 */
package com.altelin.exelbid;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.altelin.exelbid.common.AdNativeData;
import com.altelin.exelbid.common.BaseAdPositionning;
import com.altelin.exelbid.common.NativeAsset;
import com.altelin.exelbid.common.NativeImageControllor;
import com.altelin.exelbid.common.NativeViewBinder;
import com.altelin.exelbid.common.OnAdNativeManagerListener;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;

public class ExelBidNativeManager {

    /**
     * The target instance. It stays null when the class cannot be found or its constructor throws,
     * and then every method below skips the call and returns its fallback.
     */
    private Object mExelBidNative;
    /**
     * The class is resolved in the constructor. As an instance field it is still null when the
     * constructor starts, so the lookup runs once for each wrapper created.
     */
    private Class<?> mClass;

    public ExelBidNativeManager(Context context, String adUnitId,OnAdNativeManagerListener onAdNativeManagerListener) {
        if(mClass == null) {
            mClass = ExelBidUtils.getAdNativeManager(context);
            if(mClass == null) {
                // Returning here leaves mExelBidNative null, so every later call on this wrapper
                // falls through to its fallback value.
                return;
            }
        }
        // These types must match a public constructor of the target exactly. getConstructor sees
        // only public constructors, and a mismatch throws NoSuchMethodException, which the catch
        // below absorbs.
        Class[] cArg = new Class[3];
        cArg[0] = Context.class;
        cArg[1] = String.class;
        cArg[2] = OnAdNativeManagerListener.class;

        try {
            mExelBidNative = mClass.getConstructor(cArg).newInstance(context,adUnitId,onAdNativeManagerListener);
        } catch (Exception e) {
            // A failed construction is only printed. The caller still gets a wrapper object back,
            // but it does nothing.
            e.printStackTrace();
        }
    }
    public void setNativeViewBinder(NativeViewBinder nativeViewBinder) {

        // Both checks are needed: mClass can be set while the instance is null if the constructor
        // threw.
        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("setNativeViewBinder", new Class[]{NativeViewBinder.class});
                method.invoke(mExelBidNative, nativeViewBinder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void loadAd() {

        if(mClass != null && mExelBidNative != null){
            try {
                // The empty type array selects the no-argument overload and not loadAd(String).
                Method method = mClass.getMethod("loadAd", new Class[]{});
                method.invoke(mExelBidNative,new Object[] { });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void loadAd(String keyword) {

        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("loadAd", new Class[]{String.class});
                method.invoke(mExelBidNative, keyword);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns null both when the wrapper is inert and when the reflective call fails. Callers must
     * treat null as "no ad data".
     */
    public AdNativeData getAdNativeData(String positionKey) {

        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("getAdNativeData", new Class[]{String.class});
                return (AdNativeData) method.invoke(mExelBidNative, positionKey);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Falls back to returning convertView unchanged, which may be null, so a list adapter gets
     * back its recycled view instead of an ad view.
     */
    public View getView(AdNativeData item, View convertView) {
        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("getView", new Class[]{AdNativeData.class,View.class});
                return (View) method.invoke(mExelBidNative,item,convertView);
            } catch (Exception e) {
                e.printStackTrace();
                return convertView;
            }
        }
        return convertView;
    }

    public void setPositionning(BaseAdPositionning positionning) {
        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("setPositionning", new Class[]{BaseAdPositionning.class});
                method.invoke(mExelBidNative,positionning);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when the wrapper is inert or the call fails.
     */
    public boolean checkRequestPosition(int position) {
        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("checkRequestPosition", new Class[]{int.class});
                // The cast unboxes the Boolean from invoke. A null result would throw
                // NullPointerException here, and the catch turns it into false.
                return (boolean) method.invoke(mExelBidNative,position);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * On failure this returns a new empty LinkedHashMap instead of null, so callers can iterate
     * the result without a null check.
     */
    public LinkedHashMap<Integer, AdNativeData> getCopyPositionAdMap() {
        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("getCopyPositionAdMap", new Class[]{});
                // The cast is unchecked. The key and value types are not verified at run time, so
                // a wrong element type only fails later, where an entry is read.
                return (LinkedHashMap<Integer, AdNativeData>) method.invoke(mExelBidNative);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new LinkedHashMap<Integer, AdNativeData>();
    }

    public void setGender(boolean gender) {
        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("setGender", new Class[]{boolean.class});
                method.invoke(mExelBidNative,gender);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setYob(String yob) {
        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("setYob", new Class[]{String.class});
                method.invoke(mExelBidNative,yob);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setLocation(Location location) {
        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("setLocation", new Class[]{Location.class});
                method.invoke(mExelBidNative,location);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The fallback is the identity mapping. For example, position 5 gives back 5 when the wrapper
     * is inert or the call fails.
     */
    public int getOriginalPosition(int position) {
        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("getOriginalPosition", new Class[]{int.class});
                // The unboxing cast throws on a null result. The catch then returns the input
                // position.
                return (int) method.invoke(mExelBidNative,position);
            } catch (Exception e) {
                e.printStackTrace();
                return position;
            }
        }
        return position;
    }

    public void addKeyword(String key, String value) {
        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("addKeyword", new Class[]{String.class, String.class});
                method.invoke(mExelBidNative,key,value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setTestMode(boolean testMode) {
        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("setTestMode", new Class[]{boolean.class});
                method.invoke(mExelBidNative,testMode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setCoppa(boolean value) {
        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("setCoppa", new Class[]{boolean.class});
                method.invoke(mExelBidNative,value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setAdUnitId(String adUnitId) {
        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("setAdUnitId", new Class[]{String.class});
                method.invoke(mExelBidNative,adUnitId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void bindViewByAdNativeData(AdNativeData data, NativeViewBinder viewBinder) {
        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("bindViewByAdNativeData", new Class[]{AdNativeData.class, NativeViewBinder.class});
                method.invoke(mExelBidNative,data,viewBinder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setRequiredAsset(NativeAsset[] requiredAsset) {
        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("setRequiredAsset", new Class[]{NativeAsset[].class});
                // The array is wrapped in Object[] so that invoke takes it as one argument. If the
                // bare NativeAsset[] were passed, it would be used as the argument array itself.
                // Its elements would then be spread out as separate arguments, and an array of
                // three assets, for example, would throw IllegalArgumentException.
                method.invoke(mExelBidNative,new Object[]{requiredAsset});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setNativeImageController(NativeImageControllor nativeRender){
        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("setNativeImageController", new Class[]{NativeImageControllor.class});
                method.invoke(mExelBidNative,nativeRender);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void clear() {
        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("clear", new Class[]{});
                method.invoke(mExelBidNative);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the call cannot be made. A RecyclerView adapter must not hand that null
     * back as its view holder.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("onCreateViewHolder", new Class[]{ViewGroup.class, int.class});
                return (RecyclerView.ViewHolder) method.invoke(mExelBidNative,parent,viewType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  null;
    }

    /**
     * Returns false when the wrapper is inert or the call fails, the same as when the target
     * reports false.
     */
    public boolean onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("onBindViewHolder", new Class[]{RecyclerView.ViewHolder.class, int.class});
                return (boolean) method.invoke(mExelBidNative,holder,position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  false;
    }

    /**
     * This overload passes the AdNativeData explicitly. Because of the extra parameter, it matches
     * a different target method from the two-argument version above.
     */
    public boolean onBindViewHolder(RecyclerView.ViewHolder holder, AdNativeData data, int position){
        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("onBindViewHolder", new Class[]{RecyclerView.ViewHolder.class, AdNativeData.class, int.class});
                return (boolean) method.invoke(mExelBidNative,holder,data,position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  false;
    }

    /**
     * The return type is the boxed Integer so that null can mean the wrapper is inert or the call
     * failed. Unboxing the result into an int without a check would throw.
     */
    public Integer getPositionByNativeData(AdNativeData data) {
        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("getPositionByNativeData", new Class[]{AdNativeData.class});
                return (Integer) method.invoke(mExelBidNative,data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  null;
    }

    /**
     * An inert wrapper reports false, so every position looks like ordinary content.
     */
    public boolean isAdDataByPosition(int position){
        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("isAdDataByPosition", new Class[]{int.class});
                return (boolean) method.invoke(mExelBidNative,position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  false;
    }
    /**
     * Returns 0 when the wrapper is inert or the call fails, so the count of ad items added to a
     * list is then zero.
     */
    public int getAdDataSize(){
        if(mClass != null && mExelBidNative != null){
            try {
                Method method = mClass.getMethod("getAdDataSize", new Class[]{});
                return (int) method.invoke(mExelBidNative);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
