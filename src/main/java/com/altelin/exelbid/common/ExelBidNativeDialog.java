package com.altelin.exelbid.common;

import android.content.Context;
import android.location.Location;

import com.altelin.exelbid.ExelBidNative;

public abstract class ExelBidNativeDialog extends ExelBidBaseDialog {
	/**
	 * 네이티브 광고 객체
	 */
	private ExelBidNative mNativeAd;
	/**
	 * 네이티브 광고가 등록된 지면 아이디
	 */
	private String mAdUnitId;
	/**
	 * 네이티브 리스너 객체
	 */
	private OnAdNativeListener mAdNativeListener;
	
	/**
	 * 네이티브를 사용하기 위하여 예약해 놓은 레이아웃에 대한 바인더 객체
	 */
	protected abstract NativeViewBinder getNativeViewBinder();

	/**
	 * ExelBidNativeDialog 생성 
	 * @param context
	 * @param adUnitId 네이티브 광고 지면 아이디
	 */
	public ExelBidNativeDialog(Context context, String adUnitId) {
        this(context, adUnitId, null);
    }

    /**
     * ExelBidNativeDialog 생성 
     * @param context
     * @param adUnitId 네이티브 광고 지면 아이디
     * @param listener 네이티브 리스너
     */
    public ExelBidNativeDialog(Context context, String adUnitId, OnAdNativeListener listener) {
        // Dialogs built without a theme all use the platform dialog theme.
        this(context, android.R.style.Theme_Dialog, adUnitId, listener);
    }

    /**
     * ExelBidNativeDialog 생성
     * @param context
     * @param theme
     * @param adUnitId 네이티브 광고 지면 아이디
     * @param listener 네이티브 광고 리스너
     */
    public ExelBidNativeDialog(Context context, int theme, String adUnitId, OnAdNativeListener listener) {
        super(context, theme);
        
        mAdUnitId = adUnitId;
        mAdNativeListener = listener;
        
        // Both calls run inside this constructor, before any subclass fields are initialized.
        // onCreate comes second so it can already use mNativeAd.
        initialisation();
        onCreate();
    }
    
    /**
     * Forwards each native event to mAdNativeListener. The listener is read at call time, so one
     * set through setAdNativeListener after construction still receives events.
     */
    protected final void initialisation() {
    	mNativeAd = new ExelBidNative(getContext(), mAdUnitId, new OnAdNativeListener() {
			
			@Override
			public void onLoaded() {
				if (mAdNativeListener != null) {
					mAdNativeListener.onLoaded();
				}
			}
			
			@Override
			public void onFailed(ExelBidError error) {
				if (mAdNativeListener != null) {
					mAdNativeListener.onFailed(error);
				}
			}
			
			@Override
			public void onClick() {
				if (mAdNativeListener != null) {
					mAdNativeListener.onClick();
				}
			}
			
			@Override
			public void onShow() {
				if (mAdNativeListener != null) {
					mAdNativeListener.onShow();
				}
			}
		});
    }
    
    /**
	 * 디바이스 사용자 정보 설정
	 * @param gender
	 *            사용자 성별
	 */
    public void setGender(boolean gender) {
        mNativeAd.setGender(gender);
    }

    /**
	 * 디바이스 사용자 정보 설정
	 * @param yob
	 *            사용자 출생 연도
	 */
    public void setYob(String yob) {
        mNativeAd.setYob(yob);
    }

    /**
	 * 디바이스 사용자 정보 설정
	 * @param location
	 *            사용자 현재 위치
	 */
    public void setLocation(Location location) {
    	mNativeAd.setLocation(location);
    }
    
    /**
     * 타켓 정보를 적용하기 위해 키워드 정보를 설정한다.
     * @param key 키워드 키 값
     * @param value 키워드 데이터 값
     */
    public void addKeyword(String key, String value) {
    	mNativeAd.addKeyword(key, value);
    }

    /**
	 * 테스트 모드 여부를 설정한다.
	 * @param test
	 *            테스트 여부
	 */
    public void setTestMode(boolean test) {
    	mNativeAd.setTestMode(test);
    }
    
    /**
	 * 자녀 보호법 설정
	 * @param coppa
	 *            자녀 보호법 설정 여부 
	 */
    public void setCoppa(boolean coppa) {
    	mNativeAd.setCoppa(coppa);
    }
   
    /**
     * 네이티브 리스너 등록
     * @param listener
     */
    public void setAdNativeListener(OnAdNativeListener listener) {
    	mAdNativeListener = listener;
    }
    
    /**
     * 네이티브 지면 아이디 변경
     * @param adUnit 지면 아이디
     */
    public void setAdUnitId(String adUnit) {
    	// Keeps the field and the ad object in step.
    	mAdUnitId = adUnit;
    	mNativeAd.setAdUnitId(mAdUnitId);
    }
    
    /**
	 * 가져와야 할 에셋 데이터 설정
	 * @param asset
	 */
	public void setRequiredAsset(NativeAsset[] asset) {
		mNativeAd.setRequiredAsset(asset);
	}
	
	/**
	 * 외부에서 이미지를 셋팅하고 콘트롤 할 수 있는 인터페이스
	 * @param controllor
	 */
	public void setNativeImageController(NativeImageControllor controllor) {
		mNativeAd.setNativeImageController(controllor);
	}
    
    
    /**
     * 네이티브 광고 요청 시작
     */
    public void loadAd() {
    	// The binder is read from the subclass on every load, so it can differ from one load to
    	// the next.
    	mNativeAd.setNativeViewBinder(getNativeViewBinder());
    	mNativeAd.loadAd();
    }
    
    public void startInfo() {
    	mNativeAd.startInfo();
    }
    
    
    
    /**
     * 네이티브 광고 준비 여부
     */
    public boolean isReady() {
    	return mNativeAd.isReady();
    }
    
    @Override
    public void show() {
    	// Nothing happens unless the native ad reports ready. The dialog window is shown first,
    	// then the ad.
    	if (isReady()) {
    		super.show();
        	mNativeAd.show();
    	}
    }
    
    @Override
    public void dismiss() {
    	super.dismiss();
    }
}
