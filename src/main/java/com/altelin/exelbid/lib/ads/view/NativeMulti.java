/*
 * Groups several native ad units keyed by ad id and fans each call out to them. Units are created
 * once per id by addNativeViewBinder. Every targeting setter, load and show then loops over the
 * units present at the time of the call, so settings applied before a unit is added never reach
 * it. Each unit's events are relayed to one shared multi-listener, tagged with that unit's id.
 * Iteration follows HashMap order, so units load and show in no defined order.
 */
package com.altelin.exelbid.lib.ads.view;

import android.content.Context;
import android.location.Location;

import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.common.NativeAsset;
import com.altelin.exelbid.common.NativeImageControllor;
import com.altelin.exelbid.common.NativeViewBinder;
import com.altelin.exelbid.common.OnAdNativeListener;
import com.altelin.exelbid.common.OnAdNativeMultiListener;
import com.altelin.exelbid.lib.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class NativeMulti {

    /**
     * One Native per ad id; this class only adds entries and never removes them.
     */
    private HashMap<String, Native> mNativeViewMap = new HashMap<>();

    private Context mContext;

    private OnAdNativeMultiListener mNativeMultiListener;

    public NativeMulti(Context context) {
        mContext = context;

        EventBus.register(mContext);
    }

    /**
     * A repeated adId keeps its existing unit and relay listener and only replaces the view
     * binder. A new id creates the unit with a relay listener.
     */
    public void addNativeViewBinder(final String adId, NativeViewBinder viewBinder) {
        Native mNative = mNativeViewMap.get(adId);
        if(mNative == null) {
            mNative = new Native(mContext, adId, new OnAdNativeListener() {
                @Override
                public void onFailed(ExelBidError error) {
                    // The multi-listener is read when the event fires, so setting it after units
                    // are added still takes effect. With none set, events are dropped.
                    if(mNativeMultiListener != null) {
                        mNativeMultiListener.onFailed(adId, error);
                    }
                }

                @Override
                public void onShow() {
                    if(mNativeMultiListener != null) {
                        mNativeMultiListener.onShow(adId);
                    }
                }

                @Override
                public void onClick() {
                    if(mNativeMultiListener != null) {
                        mNativeMultiListener.onClick(adId);
                    }
                }

                @Override
                public void onLoaded() {
                    if(mNativeMultiListener != null) {
                        mNativeMultiListener.onLoaded(adId);
                    }
                }
            });
            mNativeViewMap.put(adId, mNative);
        }

        mNative.setNativeViewBinder(viewBinder);
    }

    /**
     * Like the other setters below, this reaches only units already added, so call it after every
     * addNativeViewBinder call.
     */
    public void setRequiredAsset(NativeAsset[] requiredAsset) {
        for(Map.Entry<String, Native> item : mNativeViewMap.entrySet()) {
            item.getValue().setRequiredAsset(requiredAsset);
        }
    }

    public void setNativeImageController(NativeImageControllor imageController) {
        for(Map.Entry<String, Native> item : mNativeViewMap.entrySet()) {
            item.getValue().setNativeImageController(imageController);
        }
    }

    public void setLocation(Location location) {
        for(Map.Entry<String, Native> item : mNativeViewMap.entrySet()) {
            item.getValue().setLocation(location);
        }
    }

    public void addKeyword(String key, String value) {
        for(Map.Entry<String, Native> item : mNativeViewMap.entrySet()) {
            item.getValue().addKeyword(key, value);
        }
    }

    public void setGender(boolean gender) {
        for(Map.Entry<String, Native> item : mNativeViewMap.entrySet()) {
            item.getValue().setGender(gender);
        }
    }

    public void setYob(String yob) {
        for(Map.Entry<String, Native> item : mNativeViewMap.entrySet()) {
            item.getValue().setYob(yob);
        }
    }

    public void setTestMode(boolean test) {
        for(Map.Entry<String, Native> item : mNativeViewMap.entrySet()) {
            item.getValue().setTestMode(test);
        }
    }

    public void setCoppa(boolean coppa) {
        for(Map.Entry<String, Native> item : mNativeViewMap.entrySet()) {
            item.getValue().setCoppa(coppa);
        }
    }

    public void loadAdAll() {
        for(Map.Entry<String, Native> item : mNativeViewMap.entrySet()) {
            item.getValue().loadAd();
        }
    }

    /**
     * Loads every unit; with none added, it does nothing.
     */
    public void loadAd() {
        loadAdAll();
    }

    /**
     * Unknown ids are ignored.
     */
    public void loadAd(String adId) {
        Native mNative = mNativeViewMap.get(adId);
        if(mNative != null) {
            mNative.loadAd();
        }
    }

    /**
     * False for an unknown id.
     */
    public boolean isReady(String adId) {
        Native mNative = mNativeViewMap.get(adId);
        if(mNative != null) {
            return mNative.isReady();
        }

        return false;
    }

    /**
     * True once every unit added is ready.
     */
    public boolean isReady() {
        // An empty group counts as not ready, so this cannot report true before any unit is added.
        if(mNativeViewMap.isEmpty()) {
            return false;
        }
        for(Map.Entry<String, Native> item : mNativeViewMap.entrySet()) {
            if(!item.getValue().isReady()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing for an unknown id.
     */
    public void show(String adId) {
        Native mNative = mNativeViewMap.get(adId);
        if(mNative != null) {
            mNative.show();
        }
    }

    public void show() {
        showAll();
    }

    public void showAll() {
        for(Map.Entry<String, Native> item : mNativeViewMap.entrySet()) {
            item.getValue().show();
        }
    }

    /**
     * Replaces the single shared listener; passing null silences every unit's relay.
     */
    public void setOnNativeMultiListener(OnAdNativeMultiListener onNativeMultiListener) {
        mNativeMultiListener = onNativeMultiListener;
    }
}
