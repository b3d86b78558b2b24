/*
 * Wraps an existing BaseAdapter so a ListView or GridView shows native ads mixed into its rows.
 * notifyDataSetChanged rebuilds one merged list of row entries: first every original item, then ad
 * entries inserted at the positions the native manager holds. The list is rebuilt when the wrapper
 * is built, when the original adapter reports a change through the registered observer, and when
 * the manager reports a loaded ad. getCount, getView and getItemViewType all read that list,
 * sending ad rows to the manager and other rows to the original adapter by their original index.
 */
package com.altelin.exelbid.common;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.altelin.exelbid.ExelBidNativeManager;
import com.altelin.exelbid.lib.utils.ExelLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * ListView / GridView 네이티브 광고를 BaseAdapter로 구현할 수 있는 인터페이스를 제공하는 클래스
 */
public class AdNativeAdapter<T> extends BaseAdapter {
	private static final String TAG = "ExelBid";
	
	private static final int VIEW_TYPE_AD_COUNT = 1;
	
	/**
	 * 네이티브 객체
	 */
	private ExelBidNativeManager mNativeAd;
	/**
	 * 기존 사용 BaseAdapter
	 */
	private BaseAdapter mOriginalAdapter;
	/**
	 * 기존 BaseAdapter 데이터와 광고 데이터가 합쳐진 LIST
	 */
	private ArrayList<AdAdapterData> mListData = new ArrayList<AdAdapterData>();
	/**
	 * 기존 BaseAdapter 데이터 변경에 대한 리스너 등록
	 */
	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		public void onChanged() {
			// Rebuilds the merged list whenever the wrapped adapter's data changes, so the
			// original indexes stay current.
			notifyDataSetChanged();
		}
	};
	
	public AdNativeAdapter(Activity activity, String adUnitId, BaseAdapter baseAdapter) {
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
		
		// The original adapter must be set before notifyDataSetChanged runs, since the rebuild
		// reads its count and items.
		mOriginalAdapter = baseAdapter;
		mOriginalAdapter.registerDataSetObserver(mDataSetObserver);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}
	
	public T getOriginalItem(int position) {
		// Ad rows hold no original item, so this returns null for them.
		return mListData.get(position).object;
	}

	@Override
	public long getItemId(int position) {
		// The id is the merged position, so an item's id shifts when an ad is inserted before it.
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdAdapterData adapterData = mListData.get(position);
		if (adapterData.isAd) {
			return mNativeAd.getView(adapterData.adData, convertView);
		}
		
		// Only content rows can start a new ad request, and only at positions the manager accepts.
		if (checkRequestPosition(position)) {
			ExelLog.e(TAG, "request position : " + position);
			mNativeAd.loadAd();
		}
		
		return mOriginalAdapter.getView(adapterData.originalIndex, convertView, parent);
	}
	
	@Override
	public int getItemViewType(int position) {
		AdAdapterData adapterData = mListData.get(position);
		if (adapterData.isAd) {
			// Ads take one extra type after the original ones. With 2 original types (0 and 1),
			// ads get type 2 and getViewTypeCount returns 3, so recycled ad views and content
			// views are kept apart.
			return mOriginalAdapter.getViewTypeCount() + VIEW_TYPE_AD_COUNT - 1;
		}
		return mOriginalAdapter.getItemViewType(adapterData.originalIndex);
	}
	
	@Override
	public int getViewTypeCount() {
		return mOriginalAdapter.getViewTypeCount() + VIEW_TYPE_AD_COUNT;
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
	

	@Override
	public void notifyDataSetChanged() {	
		ArrayList<AdAdapterData> insertData = new ArrayList<AdAdapterData>();
		
		int originalAdapterCount = mOriginalAdapter.getCount();
		for (int i = 0; i < originalAdapterCount; i++) {
			insertData.add(new AdAdapterData(i, (T) mOriginalAdapter.getItem(i)));
		}
		
		LinkedHashMap<Integer, AdNativeData> adInsertData = mNativeAd.getCopyPositionAdMap();
		for (Integer insertPosition : adInsertData.keySet()) {
			// Keys are read in map order, and each index refers to the list as it grows. The loop
			// ends at the first key not below the current size, so any later keys are skipped.
			// Example: 5 items and keys 2 then 4 give O0, O1, Ad, O2, Ad, O3, O4.
			if (insertPosition >= insertData.size()) {
				break;
			}
			
			// -1 은 위치가 지정되지 않은 광고
			if (insertPosition == -1) continue;
			ExelLog.i(TAG, "data insert position : " + insertPosition);
			insertData.add(insertPosition, new AdAdapterData(adInsertData.get(insertPosition)));
		}
		
		// The new list is fully built before it replaces the old contents and the base class
		// notifies the view.
		mListData.clear();
		mListData.addAll(insertData);
		
		super.notifyDataSetChanged();
	}
	
	public void loadAd() {
		mNativeAd.loadAd();
	}
	
	private boolean checkRequestPosition(int position) {
		return mNativeAd.checkRequestPosition(position);
	}
	
	/**
	 * One merged row: either an ad holding adData, or a content row holding its index and item in
	 * the original adapter.
	 */
	private class AdAdapterData {
		public int originalIndex;
		public T object;
		
		public AdNativeData adData;
		public boolean isAd = true;
		
		public AdAdapterData(AdNativeData adData) {
			isAd = true;
			this.adData = adData;
		}

		public AdAdapterData(int index, T item) {
			isAd = false;
			this.originalIndex = index;
			this.object = item;
		}
	}
	
}
