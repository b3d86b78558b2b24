package com.altelin.exelbid.common;

import android.content.Context;
import android.location.Location;
import android.view.ViewGroup;

import com.altelin.exelbid.ExelBidInterstitial;
import com.altelin.exelbid.lib.utils.ExelLog;

/**
 * 인터스티셜 다이얼로그 뷰를 호출하는 클래스. <br>
 * 해당 클래스를 상속받은 클래스에서 getAdBindLayout 메소드에서 광고가 노출될 뷰를 정의해야한다.
 */
public abstract class ExelBidInterstitialDialog extends ExelBidBaseDialog {
	private static final String TAG = "ExelBid";
	
	/**
	 * 인터스티셜 관리하는 객체
	 */
	private ExelBidInterstitial mInterstitialAd;
	/**
	 * 광고 준비 관련 변수
	 */
	private boolean isReady;
	/**
	 * 지면 아이디
	 */
	private String mAdUnitId;
	/**
	 * 인터스티셜 광고 상태에 대한 리스너 객체
	 */
	private OnInterstitialAdListener mInterstitialListener;

	/**
	 * ExelBidInterstitialDialog 생성 
	 * @param context 
	 * @param adUnitId 지면 아이디
	 */
	public ExelBidInterstitialDialog(Context context, String adUnitId) {
        this(context, adUnitId, null);
    }

    /**
     * ExelBidInterstitialDialog 생성 
	 * @param context
	 * @param adUnitId 지면 아이디
	 * @param listener 인터스티셜 광고 상태에 대한 리스너 객체
     */
    public ExelBidInterstitialDialog(Context context, String adUnitId, OnInterstitialAdListener listener) {
        // Dialogs built without a theme all use the platform dialog theme.
        this(context, android.R.style.Theme_Dialog, adUnitId, listener);
    }

    /**
     * ExelBidInterstitialDialog 생성
     * @param context
     * @param theme 테마 정보
     * @param adUnitId 지면 아이디
     * @param listener 인터스티셜 광고 상태에 대한 리스너 객체
     */
    public ExelBidInterstitialDialog(Context context, int theme, String adUnitId, OnInterstitialAdListener listener) {
        super(context, theme);
        
        mAdUnitId = adUnitId;
        mInterstitialListener = listener;
        
        // Both calls run inside this constructor, before any subclass fields are initialized.
        // onCreate comes second so it can already use mInterstitialAd.
        initialization();
        onCreate();
    }

    /**
     * 상속받은 클래스에서 광고가 표시될 뷰를 정의해야하는 메소드
     * @return 광고가 표시될 뷰
     */
	public abstract ViewGroup getAdBindLayout();
    
    
    /**
     * Wraps the app listener so that readiness is recorded on load. mInterstitialListener is read
     * at call time, so a listener set later still receives events.
     */
    private void initialization() {
    	mInterstitialAd = new ExelBidInterstitial(getContext(), mAdUnitId);
    	mInterstitialAd.setInterstitialAdListener(new OnInterstitialAdListener() {
    		@Override
    		public void onInterstitialLoaded() {
    			isReady = true;
    			if (mInterstitialListener != null) {
    				mInterstitialListener.onInterstitialLoaded();
    			}
    		}
    		
    		@Override
    		public void onInterstitialShow() {
    			if (mInterstitialListener != null) {
    				mInterstitialListener.onInterstitialShow();
    			}
    		}
    		
    		@Override
    		public void onInterstitialDismiss() {
    			if (mInterstitialListener != null) {
    				mInterstitialListener.onInterstitialDismiss();
    			}
    		}
    		
    		@Override
    		public void onInterstitialFailed(ExelBidError exelBidError) {
    			if (mInterstitialListener != null) {
    				mInterstitialListener.onInterstitialFailed(exelBidError);
    			}
    		}
    		
    		@Override
    		public void onInterstitialClicked() {
    			if (mInterstitialListener != null) {
    				mInterstitialListener.onInterstitialClicked();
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
        mInterstitialAd.setGender(gender);
    }

    /**
	 * 디바이스 사용자 정보 설정
	 * @param yob
	 *            사용자 출생 연도
	 */
    public void setYob(String yob) {
        mInterstitialAd.setYob(yob);
    }

    /**
	 * 디바이스 사용자 정보 설정
	 * @param location
	 *            사용자 현재 위치
	 */
    public void setLocation(Location location) {
    	mInterstitialAd.setLocation(location);
    }
    
    /**
	 * 테스트 모드 여부를 설정한다.
	 * @param test
	 *            테스트 여부
	 */
    public void setTestMode(boolean test) {
    	mInterstitialAd.setTestMode(test);
    }
    
    /**
	 * 자녀 보호법 설정
	 * @param coppa
	 *            자녀 보호법 설정 여부 
	 */
    public void setCoppa(boolean coppa) {
    	mInterstitialAd.setCoppa(coppa);
    }
    
    /**
     * 요청 지면 아이디 설정
     * @param adUnitId 지면 아이디
     */
    public void setAdUnitId(String adUnitId) {
    	// Keeps the field and the ad object in step.
    	mAdUnitId = adUnitId;
    	mInterstitialAd.setAdUnitId(mAdUnitId);
    }

    /**
     * 인터스티셜 관련 리스너 등록
     * @param listener 인터스티셜 광고 상태에 대한 리스너 객체
     */
    public void setInterstitialAdListener(OnInterstitialAdListener listener) {
    	mInterstitialListener = listener;
    }
    
    /**
     * 타켓 정보를 적용하기 위해 키워드 정보를 설정한다.
     * @param key 키워드 키 값
     * @param value 키워드 데이터 값
     */
    public void addKeyword(String key, String value) {
    	mInterstitialAd.addKeyword(key, value);
    }
    
    /**
     * 인터스티셜 요청
     */
    public void loadAd() {
    	// Readiness is cleared first, so show() waits for this new load.
    	isReady = false;
    	// getAdBindLayout is called twice, so a subclass should return the same view each time.
    	if (getAdBindLayout() == null) {
    		ExelLog.e(TAG, "getAdBindLayout is Null");
    		dismiss();
    		return;
    	}
    	
    	mInterstitialAd.setAdBindLayout(getAdBindLayout());
    	mInterstitialAd.load();
    }
    
    /**
     * 인터스티셜 준비 여부
     * -	onInterstitialLoaded 이벤트를 받은 이후에 광고를 노출하기 위해 준비되었는지에 대한 체크 값
     */
    public boolean isReady() {
    	return isReady;
    }
    
    @Override
    public void show() {
    	// show does nothing until onInterstitialLoaded has fired since the last loadAd.
    	if (isReady) {
    		// The ad view is built into the bind layout before the dialog window appears.
    		mInterstitialAd.loadView();
    		super.show();
    	}
    }
    
    @Override
    public void dismiss() {
    	super.dismiss();
    }

    /**
     * 인터스티셜 객체 정리
     */
    public void destory() {
    	// Releases only the interstitial; the dialog itself is not dismissed here.
    	mInterstitialAd.destroy();
    }	

}
