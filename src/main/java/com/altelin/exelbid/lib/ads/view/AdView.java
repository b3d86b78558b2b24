/*
 * Each banner ad arrives through the AdLoader's callbacks. On success the factory builds an
 * HtmlAdView, its click is wired, the HTML is loaded, the view is handed to the loader, and only
 * then is the listener told. Targeting setters forward to the loader at once, but the unit id is
 * held until loadAd. Real visibility changes pause or resume the loader's refresh.
 */
package com.altelin.exelbid.lib.ads.view;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.common.OnBannerAdListener;
import com.altelin.exelbid.lib.ads.controller.AdLoader;
import com.altelin.exelbid.lib.ads.model.AdData;
import com.altelin.exelbid.lib.ads.model.AdFormat;
import com.altelin.exelbid.lib.event.EventBus;

/**
 * The banner behind ExelBidAdView. Each ad, the first and every refresh, is built as an HtmlAdView
 * and handed to AdLoader, which shows it at the server's size.
 */
public class AdView extends FrameLayout {
    private AdLoader mAdLoader;
    private OnBannerAdListener mAdListener;
    private String mAdUnitId;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context is registered with EventBus, as each ad object does in its constructor.
        EventBus.register(context);
        // The loader gets this view as its container; the callbacks below run for the first load
        // and for each refresh.
        mAdLoader = new AdLoader(context, this, new AdLoader.AdLoadListener() {
            @Override
            public void loadAdSuccess(AdData adData) {
                HtmlAdView adView = (HtmlAdView) AdViewFactory.getAdView(getContext(), adData, AdFormat.BANNER);
                // A null from the factory goes down the same failure path as a request error, as
                // BAD_BODY.
                if (adView == null) {
                    loadAdFailed(ExelBidError.BAD_BODY, adData);
                    return;
                }
                // A link followed inside the creative is the banner's click.
                adView.initialize(new AdPageListener() {
                    @Override
                    public void onPageFinished(View view) {
                    }

                    @Override
                    public void onPageRedirect(View view, String url) {
                        if (mAdListener != null) {
                            mAdListener.onAdClicked();
                        }
                    }
                });
                // The HTML is loaded before the view is handed to the loader.
                adView.loadHtmlResponse(adData.response_data);
                mAdLoader.setAdContentView(adView);
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }

            @Override
            public void loadAdFailed(ExelBidError errorCode, AdData adData) {
                if (mAdListener != null) {
                    mAdListener.onAdFailed(errorCode);
                }
            }
        });
    }

    /**
     * Held until loadAd, so a change after loadAd does not affect a request already made.
     */
    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd() {
        mAdLoader.setAdUnitId(mAdUnitId);
        mAdLoader.loadAd();
    }

    /**
     * Only the loader is released; the listener stays set.
     */
    public void destroy() {
        mAdLoader.release();
    }

    public void setTestMode(boolean testMode) {
        mAdLoader.setTestMode(testMode);
    }

    public void setCoppa(boolean coppa) {
        mAdLoader.setCoppa(coppa);
    }

    public void setYob(String yob) {
        mAdLoader.setYob(yob);
    }

    public void setGender(boolean gender) {
        mAdLoader.setGender(gender);
    }

    public void setLocation(Location location) {
        mAdLoader.setLocation(location);
    }

    public void addKeyword(String key, String value) {
        mAdLoader.addKeyword(key, value);
    }

    public void setAdListener(OnBannerAdListener listener) {
        mAdListener = listener;
    }

    /**
     * Refresh pauses while the banner is not visible and resumes when it is again.
     */
    @Override
    public void setVisibility(int visibility) {
        // The previous state is checked so only a real transition acts. VISIBLE to GONE pauses
        // refresh, INVISIBLE to VISIBLE resumes it, and GONE to INVISIBLE does nothing.
        boolean wasVisible = getVisibility() == View.VISIBLE;
        super.setVisibility(visibility);
        if (wasVisible && visibility != View.VISIBLE) {
            mAdLoader.pauseRefresh();
        } else if (!wasVisible && visibility == View.VISIBLE) {
            mAdLoader.resumeRefresh();
        }
    }

    public void setAutoreflashDisable() {
        mAdLoader.autorefreshDisable();
    }

    public void setFullWebview(boolean full) {
        mAdLoader.setFullWebview(full);
    }
}
