/*
 * Loads one native ad at a time through a single AdLoader and binds it into a view hierarchy the
 * caller supplies. The loader callbacks built in the constructor store the response AdData and its
 * parsed AdNativeData, and isReady() is true only while both are set. The targeting setters pass
 * straight to that same loader. Set the listener, required assets and view binder, call loadAd(),
 * then call show() after onLoaded fires. show() fills the views, routes clicks through the root
 * layout, and reports the impression on the first layout pass after binding.
 */
package com.altelin.exelbid.lib.ads.view;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.altelin.exelbid.common.AdNativeData;
import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.common.NativeAsset;
import com.altelin.exelbid.common.NativeImageControllor;
import com.altelin.exelbid.common.NativeViewBinder;
import com.altelin.exelbid.common.OnAdNativeListener;
import com.altelin.exelbid.lib.ads.controller.AdLoader;
import com.altelin.exelbid.lib.ads.model.AdData;
import com.altelin.exelbid.lib.ads.tracking.TrackingUrlExecutor;
import com.altelin.exelbid.lib.event.EventBus;
import com.altelin.exelbid.lib.utils.DisplayUtils;
import com.altelin.exelbid.lib.utils.ExelLog;

public class Native {
    private static final String TAG = "ExelBid";
    private Context mContext;
    private AdLoader mAdLoader;
    private OnAdNativeListener mAdNativeListener;
    private NativeViewBinder mNativeViewBinder;

    private String mAdUnitId;

    private NativeImageControllor mImageController;

    private AdData mAdData;

    private AdNativeData mAdNativeData;

    /**
     * Sent as the MAGIC_NO request value and incremented after each request, so the first loadAd()
     * sends 0 and the second sends 1.
     */
    private int mSequenceNumber;

    /**
     * Joined with commas into the "assets" request parameter on every load. A null or empty array
     * sends no such parameter.
     */
    private NativeAsset[] requiredAsset;

    public Native(Context context, String adUnitId) {
        this(context, adUnitId, null);
    }

    public Native(Context context, String adUnitId, OnAdNativeListener listener) {
        mContext = context;
        mAdUnitId = adUnitId;
        mAdNativeListener = listener;
        mSequenceNumber = 0;
        EventBus.register(mContext);

        // One loader serves every loadAd() call on this instance, and the targeting setters below
        // act on this same object.
        mAdLoader = new AdLoader(mContext, null, new AdLoader.AdLoadListener() {
            @Override
            public void loadAdSuccess(AdData adData) {
                // A response without customEventData is reported as a failure, and isReady()
                // stays false after such a load.
                if(adData.customEventData == null) {
                    loadAdFailed(ExelBidError.BAD_HEADER_DATA, adData);
                    return;
                }

                mAdData = adData;
                mAdNativeData = new AdNativeData(adData.customEventData);
                if (mAdNativeListener != null) {
                    mAdNativeListener.onLoaded();
                }

            }

            @Override
            public void loadAdFailed(ExelBidError errorCode, AdData adData) {
                if (mAdNativeListener != null) {
                    mAdNativeListener.onFailed(errorCode);
                }
            }
        });
        // Turns off the loader's auto-refresh, so requests here are started through loadAd().
        mAdLoader.autorefreshDisable();
    }

    public void setNativeListener(OnAdNativeListener listener) {
        this.mAdNativeListener = listener;
    }

    public void loadAd() {
        // Clearing both fields first makes isReady() false and show() do nothing until a new
        // response arrives. After a failed load they stay null.
        mAdNativeData = null;
        mAdData = null;
        internalLoadAd();
    }

    public void setRequiredAsset(NativeAsset[] assets) {
        this.requiredAsset = assets;
    }

    public void setNativeViewBinder(NativeViewBinder nativeViewBinder) {
        this.mNativeViewBinder = nativeViewBinder;
    }

    /**
     * 사용자의 위치정보
     */
    public void setLocation(Location location) {
        mAdLoader.setLocation(location);
    }

    /**
     * 키워드 - Search기반 광고 매칭에 활용할 정보
     */
    public void addKeyword(String key, String value) {
        mAdLoader.addKeyword(key, value);
    }

    /**
     * 사용자 Gender
     */
    public void setGender(boolean isMale) {
        mAdLoader.setGender(isMale);
    }

    /**
     * 사용자 출생연도
     */
    public void setYob(String yob) {
        mAdLoader.setYob(yob);
    }

    /**
     * 테스트 디바이스 설정(테스트 광고 확인)
     */
    public void setTestMode(boolean isTestMode) {
        mAdLoader.setTestMode(isTestMode);
    }

    /**
     * 코파 대상 설정
     */
    public void setCoppa(boolean isCoppa) {
        mAdLoader.setCoppa(isCoppa);
    }

    /**
     * AdUnit ID를 설정
     */
    public void setAdUnitId(String mAdUnitId) {
        this.mAdUnitId = mAdUnitId;
    }

    /**
     * Native 타입의 광고 Image의 설정
     */
    public void setNativeImageController(NativeImageControllor imageController) {
        this.mImageController = imageController;
    }

    /**
     * Reads mAdData, which is null before a successful load and right after loadAd(), so call it
     * only while isReady() is true.
     */
    public void startInfo() {
        DisplayUtils.startInfo(mContext, mAdData.adInfoUrl);
    }

    public boolean isReady() {
        return (mAdNativeData != null && mAdData != null);
    }

    public void show() {
        // Before a successful load this returns silently, so the binder checks below run only when
        // there is an ad to show.
        if (!isReady()) return;
        if (mNativeViewBinder == null) {
            throw new NullPointerException("NativeViewBinder is Null");
        }

        if (mNativeViewBinder.getRootLayout() == null) {
            throw new NullPointerException("NativeViewBinder RootLayout is Null");
        }
        // Each call wraps the binder's existing root layout in a new holder rather than inflating
        // a layout.
        final NativeViewHolder viewHolder = new NativeViewHolder(mNativeViewBinder.getRootLayout(), mNativeViewBinder);
        viewHolder.setImageController(mImageController);

        // The ad is captured here so the layout callback reports the impression for the ad that
        // was bound, even if loadAd() replaces mAdData or mAdNativeData before layout runs.
        final AdData adData = mAdData;
        final AdNativeData nativeData = mAdNativeData;
        if (adData == null) {
            ExelLog.e("NativeData 형식이 올바르지 않습니다.");
            return;
        }
        bindAdDataFromView(mContext, viewHolder, nativeData, adData);

        viewHolder.getRootLayout().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so later layout passes do not run it
                        // again. The isImpressionRequest flag on the AdData stops repeat show()
                        // calls for the same ad from tracking twice. For example, two show() calls
                        // register two listeners: the first sets the flag, and the second sees it
                        // and does nothing.
                        viewHolder.getRootLayout().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (!adData.isImpressionRequest) {
                            adData.isImpressionRequest = true;
                            if (mAdNativeListener != null) {
                                mAdNativeListener.onShow();
                            }
                            TrackingUrlExecutor.execute(mContext, adData.impressionTrackingUrl);
                            if(nativeData.getImptracker() != null) {
                                for(String url : nativeData.getImptracker()) {
                                    TrackingUrlExecutor.execute(mContext, url);
                                }
                            }
                        }
                    }
                });
    }

    public AdNativeData getNativeAdData() {
        return mAdNativeData;
    }

    /**
     * Builds the assets parameter from the toString() values of the required assets, so assets A
     * and B give "A,B". It then adds MAGIC_NO, sets the ad unit id and starts the load. The
     * counter increases only after loadAd() returns, so the next request carries the next number.
     */
    private void internalLoadAd() {
        /** Request Asset **/
        String assets = "";
        if (requiredAsset != null) {
            for (NativeAsset r : requiredAsset) {
                if (!TextUtils.isEmpty(assets)) {
                    assets += ",";
                }
                assets += r.toString();
            }
        }
        if (!TextUtils.isEmpty(assets)) {
            mAdLoader.addRequestParams("assets", assets);
        }
        /** Request Value **/
        mAdLoader.addRequestParams("MAGIC_NO", String.valueOf(mSequenceNumber));
        mAdLoader.setAdUnitId(mAdUnitId);
        mAdLoader.loadAd();
        mSequenceNumber++;
    }
    /**
     * Fills the title, text, CTA, images, rating and info link from the parsed data. The whole
     * root layout becomes the click target, so the CTA view is made non-clickable and taps on it
     * reach the root handler.
     */
    private void bindAdDataFromView(final Context context, final NativeViewHolder holder, final AdNativeData nativeData, final AdData adData) {

        holder.setTitle(nativeData.getTitle());
        holder.setText(nativeData.getText());
        holder.setCta(nativeData.getCtatext());
        holder.setIconImg(nativeData.getIcon());
        holder.setMain(nativeData.getMain());
        holder.setRating(nativeData.getRating());
        holder.setAdInfoUrl(adData.adInfoUrl, adData.adInfoImgUrl);
        View clickView = holder.getRootLayout();
        if (holder.ctaView != null) {
            holder.ctaView.setClickable(false);
        }

        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears of the click before the click tracking URL is opened.
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                // Activity. Each clktracker URL is fired afterwards.
                if (mAdNativeListener != null) {
                    mAdNativeListener.onClick();
                }
                ExelLog.d("Native", "Click : " + adData.clickTrackingUrl);
                Uri uri = Uri.parse(adData.clickTrackingUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                if(nativeData.getClktracker() != null) {
                    for(String url : nativeData.getClktracker()) {
                        TrackingUrlExecutor.execute(mContext, url);
                    }
                }
            }
        });
    }
}
