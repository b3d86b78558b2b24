/*
 * Loads and binds many native ads for list UIs: ListView or GridView through getView, and
 * RecyclerView through onCreateViewHolder and onBindViewHolder. Each load builds a new AdLoader
 * filled with the stored targeting values. A successful response is parsed into AdNativeData,
 * linked to its AdData, placed in the next free ad slot by AdPositionManager, and stored under a
 * caller key when one is given. The first response, success or failure, applies the server's fixed
 * and repeating positioning. Binding fills a NativeViewHolder, routes clicks through the root
 * layout and reports each AdData's impression once; listener callbacks carry the ad's caller key.
 */
package com.altelin.exelbid.lib.ads.view;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.altelin.exelbid.common.AdNativeData;
import com.altelin.exelbid.common.BaseAdPositionning;
import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.common.NativeAsset;
import com.altelin.exelbid.common.NativeImageControllor;
import com.altelin.exelbid.common.NativeViewBinder;
import com.altelin.exelbid.common.OnAdNativeManagerListener;
import com.altelin.exelbid.lib.config.AdConfig;
import com.altelin.exelbid.lib.ads.controller.AdLoader;
import com.altelin.exelbid.lib.ads.controller.AdPositionManager;
import com.altelin.exelbid.lib.ads.tracking.TrackingUrlExecutor;
import com.altelin.exelbid.lib.ads.model.AdData;
import com.altelin.exelbid.lib.event.EventBus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.altelin.exelbid.lib.utils.ExelLog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class NativeManager {
    private static final String TAG = "ExelBid";
    /**
     * Value of getNextAdPosition() meaning no slot is free. An ad that arrives then is kept in
     * mNativeData instead of at a position.
     */
    public static final int EMPTY_AD_POSITION = -1;
    private AdPositionManager mPositionManager;
    private Context mContext;

    /**
     * Every bind method looks up an ad's AdData here. An AdNativeData that did not come from this
     * manager's loads, or that was loaded before clear(), finds nothing and is not bound.
     */
    private HashMap<AdNativeData, AdData> mAdDataMap;

    /**
     * Maps caller keys to ads and is filled only for non-empty keys. A key already present makes
     * later loads with that key return without a request.
     */
    private HashMap<String, AdNativeData> mAdNativeDataMap;


    private HashMap<String, String> mKeywordMap;

    private NativeViewBinder mNativeViewBinder;

    private OnAdNativeManagerListener mAdNativeListener;

    /**
     * The targeting values are stored here and copied into each new AdLoader. The Boolean wrappers
     * stay null until set, so unset values are not passed on.
     */
    private Location mLocation;

    private String yob;

    private Boolean isMale;

    private Boolean isTestMode;

    private Boolean isCoppa;


    private ImageLoader mImageLoader;

    private String mAdUnitId;

    /**
     * Holds the most recent ad that arrived when no slot was free. While it is set,
     * onBindViewHolder(holder, position) binds it at every position.
     */
    private AdNativeData mNativeData;
    private NativeAsset[] requiredAsset;

    private NativeImageControllor mImageController;

    private int mSequenceNumber;


    /**
     * Set by the first callback, a success or a failure that carries AdData, so server positioning
     * is applied only once per manager.
     */
    private boolean isInit = false;

    public NativeManager(Context context, String adUnitId) {
        this(context, adUnitId, null);
    }

    public NativeManager(Context context, String adUnitId, OnAdNativeManagerListener listener) {
        mPositionManager = new AdPositionManager();
        mImageLoader = ImageLoader.getInstance();
        mAdDataMap = new HashMap<AdNativeData, AdData>();
        mAdNativeDataMap = new HashMap<String, AdNativeData>();
        mKeywordMap = new HashMap<String, String>();
        mContext = context;
        mAdUnitId = adUnitId;
        mAdNativeListener = listener;
        mSequenceNumber = 0;
        EventBus.register(mContext);

    }

    /**
     * Uses the counter as the key, so the first call stores its ad under "0" and the second under
     * "1", each retrievable through getAdNativeData(String).
     */
    public void loadAd() {
        internalLoadAd(String.valueOf(mSequenceNumber));
    }


    /**
     * @param key : 직접 keyvalue 넣기
     */
    public void loadAd(String key) {
        // A key that already holds an ad is ignored. An empty key still loads, but the ad is not
        // stored for lookup by key.
        internalLoadAd(key);

    }

    /**
     * ListView(, GridView)Function
     */
    public int getOriginalPosition(int position) {
        return mPositionManager.getOriginalPosition(position);
    }


    /**
     * Reuses convertView when its tag is a NativeViewHolder and otherwise inflates the binder
     * layout and tags it. A convertView with any other tag, or an ad with no known AdData, is
     * returned unbound.
     */
    public View getView(AdNativeData adNativeData, View convertView) {
        if (mNativeViewBinder == null) {
            throw new NullPointerException("NativeViewBinder is Null");
        }
        NativeViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, mNativeViewBinder.getLayoutId(), null);
            viewHolder = new NativeViewHolder(convertView, mNativeViewBinder);
            convertView.setTag(viewHolder);
        } else {
            if (convertView.getTag() instanceof NativeViewHolder) {
                viewHolder = (NativeViewHolder) convertView.getTag();
            } else {
                ExelLog.e("View Type이 올바르지 않습니다.");
                return convertView;
            }
        }
        AdData adData = mAdDataMap.get(adNativeData);
        if (adData == null) {
            ExelLog.e("NativeData 형식이 올바르지 않습니다.");
            return convertView;
        }
        bindAdDataFromView(mContext, viewHolder, adNativeData, adData);
        return convertView;
    }


    /**
     * Finds the caller key by scanning the map for an equal value. It returns "" when the ad was
     * loaded with an empty key or the map was cleared.
     */
    private String getMapKeyByAdNativeData(AdNativeData adNativeData) {
        if (!mAdNativeDataMap.containsValue(adNativeData)) {
            return "";
        }
        for (Map.Entry<String, AdNativeData> entrySet : mAdNativeDataMap.entrySet()) {
            if (entrySet.getValue().equals(adNativeData)) {
                return entrySet.getKey();
            }
        }
        return "";
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent for its layout params but leaves attachToRoot false, because
        // RecyclerView attaches the view itself. setNativeViewBinder must have been called first.
        View v = LayoutInflater.from(parent.getContext()).inflate(mNativeViewBinder.getLayoutId(), parent, false);
        return new NativeViewHolder(v, mNativeViewBinder);
    }

    public boolean onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        /** 위치 없이 저장된 광고가 있으면 그 광고를 사용 **/
        if (mNativeData != null) {
            // The slot-less ad takes priority over the position map, whatever the position.
            return onBindViewHolder(holder, mNativeData, position);
        }
        AdNativeData adData = mPositionManager.getAdNativeData(position);
        if (adData == null) {
            ExelLog.e("현재 포지션에 광고가 없습니다.");
            return false;
        }
        return onBindViewHolder(holder, adData, position);
    }

    /**
     * Returns true only when the holder is a NativeViewHolder and the ad has a known AdData. In
     * all other cases it logs, binds nothing and returns false.
     */
    public boolean onBindViewHolder(RecyclerView.ViewHolder holder, final AdNativeData data, int position) {
        if (holder instanceof NativeViewHolder) {
            AdData adData = mAdDataMap.get(data);
            if (adData == null) {
                ExelLog.e("NativeData 형식이 올바르지 않습니다.");
                return false;
            }
            bindAdDataFromView(mContext, (NativeViewHolder) holder, data, adData);
        } else {
            ExelLog.e("holder가 NativeViewHolder 형식이 아닙니다.");
            return false;
        }
        return true;
    }

    /**
     * Binds into a layout the caller already has, and is the only bind path here that passes the
     * image controller to the holder.
     */
    public void bindViewByAdNativeData(final AdNativeData data, NativeViewBinder binder) {
        if (binder == null) {
            throw new NullPointerException("NativeViewBinder is Null");
        }

        if (binder.getRootLayout() == null) {
            throw new NullPointerException("NativeViewBinder RootLayout is Null");
        }
        final NativeViewHolder viewHolder = new NativeViewHolder(binder.getRootLayout(), binder);
        viewHolder.setImageController(mImageController);
        AdData adData = mAdDataMap.get(data);
        if (adData == null) {
            ExelLog.e("NativeData 형식이 올바르지 않습니다.");
            return;
        }
        bindAdDataFromView(mContext, viewHolder, data, adData);
    }


    private void bindAdDataFromView(final Context context, final NativeViewHolder holder, final AdNativeData nativeData, final AdData adData) {
        // The shared ImageLoader is set up lazily, on the first bind, with the library's
        // configuration.
        if (!mImageLoader.isInited()) {
            mImageLoader.init(AdConfig.getImageLoaderConfiguration(context));
        }
        holder.setTitle(nativeData.getTitle());
        holder.setText(nativeData.getText());
        holder.setCta(nativeData.getCtatext());
        holder.setIconImg(nativeData.getIcon());
        holder.setMain(nativeData.getMain());
        holder.setRating(nativeData.getRating());
        holder.setAdInfoUrl(adData.adInfoUrl, adData.adInfoImgUrl);
        View clickView = holder.getRootLayout();
        if (holder.ctaView != null) {
            // 클릭은 루트 레이아웃에서 처리
            holder.ctaView.setClickable(false);
        }

        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdNativeListener != null) {
                    mAdNativeListener.onClick(getMapKeyByAdNativeData(nativeData));
                }
                Uri uri = Uri.parse(adData.clickTrackingUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                if (nativeData != null && nativeData.getClktracker() != null) {
                    for (String url : nativeData.getClktracker()) {
                        TrackingUrlExecutor.execute(mContext, url);
                    }
                }
            }
        });
        // A listener is added on every bind, but the isImpressionRequest flag sends tracking only
        // once per AdData. When a RecyclerView rebinds the same ad after scrolling back, the
        // listener runs, finds the flag set and sends nothing.
        holder.getRootLayout().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        holder.getRootLayout().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (!adData.isImpressionRequest) {
                            adData.isImpressionRequest = true;
                            if (mAdNativeListener != null) {
                                mAdNativeListener.onShow(getMapKeyByAdNativeData(nativeData));
                            }
                            TrackingUrlExecutor.execute(mContext, adData.impressionTrackingUrl);
                            if (nativeData != null && nativeData.getImptracker() != null) {
                                for (String url : nativeData.getImptracker()) {
                                    TrackingUrlExecutor.execute(mContext, url);
                                }
                            }
                        }
                    }
                });
    }


    /**
     * 클라이언트 직접 접근 Function
     */
    public AdNativeData getAdNativeData(String key) {
        return mAdNativeDataMap.get(key);
    }

    /**
     * Position 직접 설정
     */
    public void setPositionning(BaseAdPositionning positionning) {
        mPositionManager.setPositionSource(positionning);
    }

    /**
     * 필요 asset 설정
     */
    public void setRequiredAsset(NativeAsset[] assets) {
        this.requiredAsset = assets;
    }

    public boolean isAdDataByPosition(int position) {
        return mPositionManager.getAdNativeData(position) != null;
    }

    public void setNativeViewBinder(NativeViewBinder mNativeViewBinder) {
        this.mNativeViewBinder = mNativeViewBinder;
    }

    public LinkedHashMap<Integer, AdNativeData> getCopyPositionAdMap() {
        return mPositionManager.getCopyPositionAdMap();
    }

    public boolean checkRequestPosition(int pos) {
        return mPositionManager.checkRequestPosition(pos);
    }

    public int getNextAdPosition() {
        return mPositionManager.getNextAdPosition();
    }

    public int getAdDataSize() {
        // Counts every loaded ad, including one held in mNativeData, until clear() is called.
        return mAdDataMap.size();
    }

    /**
     * Synchronized so that reading the next slot and filling it happen as one step. When no slot
     * is free the ad replaces any earlier slot-less ad, so two such loads leave only the second in
     * mNativeData.
     */
    private synchronized void putAdNativeData(AdNativeData adData) {
        int adPosition = getNextAdPosition();
        if (adData == null) {
            ExelLog.e(TAG, "getAdNativeData is NULL ");
            return;
        }
        if (adPosition == EMPTY_AD_POSITION) {
            mNativeData = adData;
            return;
        }
        ExelLog.d(TAG, "Insert Position : " + adPosition);
        mPositionManager.put(adPosition, adData);
    }


    /**
     * Scans a copy of the position map and returns null for an ad with no slot, such as one held
     * in mNativeData.
     */
    public Integer getPositionByNativeData(AdNativeData nativeData) {
        for (Map.Entry<Integer, AdNativeData> entry : mPositionManager.getCopyPositionAdMap().entrySet()) {
            if (entry.getValue() != null && entry.getValue().equals(nativeData)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * 사용자의 위치정보
     */
    public void setLocation(android.location.Location location) {
        mLocation = location;
    }

    /**
     * 키워드 - Search기반 광고 매칭에 활용할 정보
     */
    public void addKeyword(String key, String value) {
        mKeywordMap.put(key, value);
    }

    /**
     * 사용자 Gender
     */
    public void setGender(boolean isMale) {
        this.isMale = isMale;
    }

    /**
     * 사용자 출생연도
     */
    public void setYob(String yob) {
        this.yob = yob;
    }

    /**
     * 테스트 디바이스 설정(테스트 광고 확인)
     */
    public void setTestMode(boolean isTestMode) {
        this.isTestMode = isTestMode;
    }

    /**
     * 코파 대상 설정
     */
    public void setCoppa(boolean isCoppa) {
        this.isCoppa = isCoppa;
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

    public void clear() {
        // Only the two lookup maps are emptied; position entries and mNativeData remain. Binding
        // an ad loaded before this then finds no AdData, logs and skips.
        mAdDataMap.clear();
        mAdNativeDataMap.clear();
    }

    private void internalLoadAd(final String key) {
        if (mAdNativeDataMap.containsKey(key)) {
            ExelLog.e(TAG, "containskey : " + key);
            return;
        }
        // Each request gets its own loader, so every callback holds on to its own key even when
        // requests overlap.
        AdLoader adLoader = new AdLoader(mContext, null, new AdLoader.AdLoadListener() {
            @Override
            public void loadAdSuccess(AdData adData) {
                if (adData.customEventData == null) {
                    loadAdFailed(ExelBidError.BAD_HEADER_DATA, adData);
                    return;
                }
                if (!isInit) {
                    isInit = true;
                    // Positioning is applied before putAdNativeData so the very first ad can
                    // already get a slot.
                    mPositionManager.setServerPositionning(adData.fixed, adData.repeating);
                }
                AdNativeData nativeData = new AdNativeData(adData.customEventData);
                // The AdData link, the slot and the key entry are all stored before onLoaded runs,
                // so the listener can call getAdNativeData(key) and bind at once.
                mAdDataMap.put(nativeData, adData);
                putAdNativeData(nativeData);
                if (!TextUtils.isEmpty(key)) {
                    mAdNativeDataMap.put(key, nativeData);
                }
                if (mAdNativeListener != null) {
                    mAdNativeListener.onLoaded(key);
                }
            }

            @Override
            public void loadAdFailed(ExelBidError errorCode, AdData adData) {
                /**
                 * 로드 실패시에도 광고 단위 조정(위치 조종)
                 */
                if (!isInit && adData != null) {
                    isInit = true;
                    mPositionManager.setServerPositionning(adData.fixed,
                            adData.repeating);
                }
                if (mAdNativeListener != null) {
                    mAdNativeListener.onFailed(key, errorCode);
                }
            }
        });
        // Required assets are joined by their toString() values with commas, for example "A,B",
        // and sent only when the result is non-empty.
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
            adLoader.addRequestParams("assets", assets);
        }
        /** Request Value **/
        adLoader.addRequestParams("MAGIC_NO", String.valueOf(mSequenceNumber));
        adLoader.autorefreshDisable();
        adLoader.setAdUnitId(mAdUnitId);

        // The stored keywords and targeting values are copied onto this new loader. An empty year
        // of birth and any unset Boolean are skipped.
        for (String k : mKeywordMap.keySet()) {
            adLoader.addKeyword(k, mKeywordMap.get(k));
        }
        if (mLocation != null) {
            adLoader.setLocation(mLocation);
        }
        if (!TextUtils.isEmpty(yob)) {
            adLoader.setYob(yob);
        }
        if (isMale != null) {
            adLoader.setGender(isMale);
        }
        if (isTestMode != null) {
            adLoader.setTestMode(isTestMode);
        }
        if (isCoppa != null) {
            adLoader.setCoppa(isCoppa);
        }
        adLoader.loadAd();
        // The counter increases after the request starts. A load rejected because its key already
        // exists leaves the counter unchanged.
        mSequenceNumber++;
    }


}
