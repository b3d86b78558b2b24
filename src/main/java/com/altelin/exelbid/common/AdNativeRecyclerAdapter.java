/*
 * Wraps a RecyclerView adapter so native ads appear among its items without changing its data. The
 * native manager does the position mapping: it reports whether a position is an ad, how many ads
 * there are, and which original position a content row maps to. Ad rows use the reserved view type
 * -88 and are created and bound by the manager. All other rows go to the original adapter with the
 * mapped position and type. A loaded ad triggers a full refresh.
 */
package com.altelin.exelbid.common;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.altelin.exelbid.ExelBidNativeManager;
import com.altelin.exelbid.lib.utils.ExelLog;

public class AdNativeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final String TAG = "ExelBid";
	
	
	/**
	 * Reserved view type for ad rows. The original adapter must not use this value, or its rows
	 * would be created by the manager.
	 */
	static final int NATIVE_AD_VIEW_TYPE_BASE = -88;
	private static final int VIEW_TYPE_AD_COUNT = 1;
	/**
	 * 네이티브 객체
	 */
	private ExelBidNativeManager mNativeAd;
	/**
	 * 기존에 사용하던 어댑터
	 */
	private RecyclerView.Adapter mOriginalAdapter;
	
	public AdNativeRecyclerAdapter(Activity activity, String adUnitId, RecyclerView.Adapter adapter) {
		mNativeAd = new ExelBidNativeManager(activity, adUnitId, new OnAdNativeManagerListener() {
			@Override
			public void onFailed(String adUnit, ExelBidError error) {
			}
			@Override
			public void onLoaded(String adUnit) {
				notifyDataSetChanged();	
			}
			@Override
			public void onShow(String adUnit) {
			}
			@Override
			public void onClick(String adUnit) {
			}
		});
		
		mOriginalAdapter = adapter;
		// Refreshes only once the original adapter is set, since getItemCount reads it.
		notifyDataSetChanged();
	}
	
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == NATIVE_AD_VIEW_TYPE_BASE) {
			return mNativeAd.onCreateViewHolder(parent, viewType);
		}
		
		return mOriginalAdapter.onCreateViewHolder(parent, viewType);
	}
	
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (mNativeAd.isAdDataByPosition(position)) {
			mNativeAd.onBindViewHolder(holder, position);
		} else {
			// Binding a content row can start a new ad request, at positions the manager accepts.
			if (checkRequestAd(position)) {
				ExelLog.e(TAG, "request position : " + position);
				mNativeAd.loadAd();
			}
			
			// The merged position is mapped back before binding, so the original adapter sees its
			// own index.
			mOriginalAdapter.onBindViewHolder(holder, mNativeAd.getOriginalPosition(position));
		}
	}

	@Override
	public int getItemCount() {
		// Total rows are the original items plus the ads the manager holds now; for example, 10
		// items and 2 ads give 12.
		return (mOriginalAdapter.getItemCount() + mNativeAd.getAdDataSize());
	}

	@Override
	public int getItemViewType(int position) {
		if (mNativeAd.isAdDataByPosition(position)) {
			return NATIVE_AD_VIEW_TYPE_BASE;
		}
		
		return mOriginalAdapter.getItemViewType(mNativeAd.getOriginalPosition(position));
	}
	

	public void setAdUnitId(String adUnitId) {
		mNativeAd.setAdUnitId(adUnitId);
	}
	
	public void setNativeViewBinder(NativeViewBinder viewBinder) {
		mNativeAd.setNativeViewBinder(viewBinder);
	}
	
	public void setPositionning(BaseAdPositionning positionning) {
		mNativeAd.setPositionning(positionning);
	}
	
	public void addKeyword(String key, String value) {
		mNativeAd.addKeyword(key, value);
	}
	
	public void setGender (boolean gender) {
		mNativeAd.setGender(gender);
	}
	
	public void setYob (String yob) {
		mNativeAd.setYob(yob);
	}
	
	public void setTestMode(boolean testMode) {
		mNativeAd.setTestMode(testMode);
	}
	
	public void setCoppa(boolean coppa) {
		mNativeAd.setCoppa(coppa);
	}
	
	public void setRequiredAsset(NativeAsset[] asset) {
		mNativeAd.setRequiredAsset(asset);
	}
	
	public void setNativeImageController(NativeImageControllor imageControllor) {
		mNativeAd.setNativeImageController(imageControllor);
	}
	
	
	public void loadAd() {
		mNativeAd.loadAd();
	}
	
	private boolean checkRequestAd(int position) {
		return mNativeAd.checkRequestPosition(position);
	}

}
