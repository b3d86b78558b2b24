/*
 * Loads one ad at a time through an AdLoader that has no container and no autorefresh, and keeps
 * the resulting AdData. show() starts the activity with that data and this object's identifier. A
 * receiver registered at construction turns the matching broadcasts into listener calls. loadView
 * is the alternative path that renders into a bind layout instead. onDestory unregisters the
 * receiver and releases the loader.
 */
package com.altelin.exelbid.lib.ads.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.altelin.exelbid.ExelBidInterstitialActivity;
import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.common.OnInterstitialAdListener;
import com.altelin.exelbid.lib.ads.controller.AdLoader;
import com.altelin.exelbid.lib.ads.model.AdData;
import com.altelin.exelbid.lib.ads.model.AdFormat;
import com.altelin.exelbid.lib.event.EventBus;

/**
 * The interstitial behind ExelBidInterstitial. show() opens ExelBidInterstitialActivity and hears
 * its show, click and dismiss broadcasts by this object's identifier; loadView() builds the ad into
 * the bind layout instead, for ExelBidInterstitialDialog.
 */
public class Interstitial {
    /**
     * The three actions registered in the constructor's filter and checked in the receiver.
     */
    private static final String ACTION_SHOW = "com.altelin.exelbid.interstitial.show";
    private static final String ACTION_CLICK = "com.altelin.exelbid.interstitial.click";
    private static final String ACTION_DISMISS = "com.altelin.exelbid.interstitial.dismiss";

    /**
     * A static counter shared by every instance; it is pre-incremented per construction, so ids
     * start at 1 and never equal the receiver's -1 default.
     */
    private static long sIdentifierCount;

    private Context mContext;
    private AdLoader mAdLoader;
    private String mAdUnitId;
    private AdData mAdData;
    private ViewGroup mAdBindLayout;
    private OnInterstitialAdListener mInterstitialListener;
    private final long mBroadcastIdentifier;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an "Identifier" extra read -1 and are ignored. Events are also
            // dropped while no listener is set.
            if (mInterstitialListener == null || intent.getLongExtra("Identifier", -1) != mBroadcastIdentifier) {
                return;
            }
            if (ACTION_SHOW.equals(intent.getAction())) {
                mInterstitialListener.onInterstitialShow();
            } else if (ACTION_CLICK.equals(intent.getAction())) {
                mInterstitialListener.onInterstitialClicked();
            } else if (ACTION_DISMISS.equals(intent.getAction())) {
                mInterstitialListener.onInterstitialDismiss();
            }
        }
    };

    /**
     * Used only for views built by loadView: a finished page counts as shown, and a redirect as a
     * click.
     */
    private AdPageListener mBindLayoutListener = new AdPageListener() {
        @Override
        public void onPageFinished(View view) {
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialShow();
            }
        }

        @Override
        public void onPageRedirect(View view, String url) {
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialClicked();
            }
        }
    };

    public Interstitial(Context context, String adUnitId) {
        mContext = context;
        mAdUnitId = adUnitId;
        // The first instance gets 1 and the second gets 2, which keeps the broadcasts of each
        // instance apart.
        mBroadcastIdentifier = ++sIdentifierCount;
        EventBus.register(context);

        // The loader gets a null container because the ad is displayed elsewhere, by the activity
        // or by loadView.
        mAdLoader = new AdLoader(context, null, new AdLoader.AdLoadListener() {
            @Override
            public void loadAdSuccess(AdData adData) {
                // The ad is stored before the listener runs, so isReady is already true inside
                // onInterstitialLoaded.
                mAdData = adData;
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialLoaded();
                }
            }

            @Override
            public void loadAdFailed(ExelBidError errorCode, AdData adData) {
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialFailed(errorCode);
                }
            }
        });
        // With autorefresh off, each loadAd yields at most one ad.
        mAdLoader.autorefreshDisable();

        IntentFilter filter = new IntentFilter(ACTION_SHOW);
        filter.addAction(ACTION_CLICK);
        filter.addAction(ACTION_DISMISS);
        // The receiver stays registered against mContext until onDestory.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, filter);
    }

    public void loadAd() {
        // Cleared first, so isReady is false while a load is pending and after a failed one.
        mAdData = null;
        mAdLoader.setAdUnitId(mAdUnitId);
        mAdLoader.loadAd();
    }

    public boolean isReady() {
        return mAdData != null;
    }

    public void show() {
        // Without a loaded ad, show does nothing and no callback fires.
        if (!isReady()) return;
        Intent intent = new Intent(mContext, ExelBidInterstitialActivity.class);
        // AdData goes into the intent as a Serializable; customEventData is transient and is not
        // carried.
        intent.putExtra("data", mAdData);
        intent.putExtra("Identifier", mBroadcastIdentifier);
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    public void loadView() {
        // Returns silently unless there is both a loaded ad and a bind layout set through
        // setAdBindLayout; a null view from the factory also ends it quietly.
        if (!isReady() || mAdBindLayout == null) return;
        InterstitialAdView adView = (InterstitialAdView) AdViewFactory.getAdView(mContext, mAdData, AdFormat.INTERSTITIAL);
        if (adView == null) return;
        adView.initialize(mBindLayoutListener);
        adView.loadHtmlResponse(mAdData.response_data);
        // Earlier content is removed, and the ad then fills the bind layout in both directions.
        mAdBindLayout.removeAllViews();
        mAdBindLayout.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void onDestory() {
        // After this call no broadcast reaches the listener; the stored ad is kept.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        mAdLoader.release();
    }

    public void setAdBindLayout(ViewGroup view) {
        mAdBindLayout = view;
    }

    public void setInterstitialAdListener(OnInterstitialAdListener listener) {
        mInterstitialListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        // Takes effect on the next loadAd, which passes the id to the loader.
        mAdUnitId = adUnitId;
    }

    public void setYob(String yob) {
        mAdLoader.setYob(yob);
    }

    public void setGender(boolean gender) {
        mAdLoader.setGender(gender);
    }

    public void addKeyword(String key, String value) {
        mAdLoader.addKeyword(key, value);
    }

    public void setLocation(Location location) {
        mAdLoader.setLocation(location);
    }

    public void setTestMode(boolean testMode) {
        mAdLoader.setTestMode(testMode);
    }

    public void setCoppa(boolean coppa) {
        mAdLoader.setCoppa(coppa);
    }
}
