package com.altelin.exelbid.lib.ads.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.lib.config.AdConfig;
import com.altelin.exelbid.lib.config.AdIconType;
import com.altelin.exelbid.lib.ads.request.AdRequestBuilder;
import com.altelin.exelbid.lib.ads.request.AdResponse;
import com.altelin.exelbid.lib.ads.request.ExelBidAdRequest;
import com.altelin.exelbid.lib.ads.model.AdData;
import com.altelin.exelbid.lib.ads.view.AdView;
import com.altelin.exelbid.lib.network.ApiResult;
import com.altelin.exelbid.lib.network.NetworkUtils;
import com.altelin.exelbid.lib.network.RequestTask.ResultListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.altelin.exelbid.lib.utils.DisplayUtils;
import com.altelin.exelbid.lib.utils.ExelLog;

/**
 * Requests ads for one ad unit and hands the results to AdLoadListener. It reloads on a timer
 * while refresh is enabled and loading has started.
 */
public class AdLoader {

    private boolean fullWebview;

    private AdRequestBuilder adRequest;
    private ResultListener<AdResponse> responseCallback;

    private AdResponse adResponse;
    private Context context;

    int retryCount = 1;

    /**
     * Created at construction, so refreshes and setAdContentView run on the constructing thread's
     * looper.
     */
    private Handler handler = new Handler();
    private AdView adView;
    private ImageView adInfoImageView;

    private final Runnable refreshRunnable;
    private boolean refreshEnabled = true;
    /**
     * Holds the setting that resumeRefresh restores after pauseRefresh.
     */
    private boolean refreshEnabledBeforePause = refreshEnabled;
    private String adUnitId;
    /**
     * Stays 0 until the first response, and until then scheduleRefresh posts nothing.
     */
    private int refreshIntervalMillis;
    private Location location;

    private boolean loading;
    private boolean started;
    private AdLoadListener listener;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    public interface AdLoadListener {
        void loadAdSuccess(AdData data);
        void loadAdFailed(ExelBidError errorCode, @Nullable AdData data);
    }

    public AdLoader(@NonNull Context context, @Nullable AdView view, @NonNull AdLoadListener listener){
        this.context = context;
        this.adView = view;
        this.listener = listener;

        if( !imageLoader.isInited() ){
            imageLoader.init( AdConfig.getImageLoaderConfiguration( context ) );
        }

        /**
         * provide to be defined url in here.
         */
        adRequest = new ExelBidAdRequest( context, AdConfig.getAdUrl() );

        responseCallback = new ResultListener < AdResponse > () {
            @Override
            public void onResult(AdResponse response) {
                onAdResponse(response);
            }

            @Override
            public void onFailed(ApiResult result) {
                onAdFailed(result);
            }
        };

        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        };
    }

    /**
     * Public API.
     */
    public void loadAd(){
        // An empty ad unit ID stops here with no refresh scheduled. No connectivity schedules a
        // retry, which only fires once a response has set the interval. started is set only after
        // both checks pass.
        if( TextUtils.isEmpty( adUnitId ) ) {
            ExelLog.d("Can't load an ad in this ad view because the ad unit ID is not set. Did you forget to call setAdUnitId()?");
            return;
        }

        if( !NetworkUtils.isConnected( context ) ) {
            ExelLog.d("Can't load an ad because there is no network connectivity.");
            scheduleRefresh();
            return;
        }

        started = true;
        applyRequestParams();

        executeRequest();
    }

    /**
     * Executes the request unless one is already in flight. The loading flag stays set until a
     * response, a failure or release clears it through cancelRefreshRequest; calls made in between
     * are only logged. A null context clears the flag instead of executing.
     */
    void executeRequest(){

        if( adRequest == null ) return;

        ExelLog.d( "Loading url: " + adRequest.getUrl() );
        if (this.loading) {
            if (!TextUtils.isEmpty(this.adUnitId)) {
                ExelLog.i("Already loading an ad for " + this.adUnitId + ", wait to finish.");
            }
        } else {
            this.loading = true;
            if (this.context == null) {
                ExelLog.d("Can't load an ad in this ad view because it was destroyed.");
                this.cancelRefreshRequest();
            } else {
                adRequest.execute ( responseCallback );
            }
        }
    }

    void applyRequestParams(){
        adRequest.withAdUnitId( adUnitId ).withLocation( location );
    }

    /**
     * Clears loading so the next loadAd can execute, and cancels the request if it is not
     * cancelled already.
     */
    void cancelRefreshRequest(){
        loading = false;
        if( adRequest != null && !adRequest.isCanceled() ) {
            adRequest.cancel ();
        }
    }

    /**
     * Cancels the pending request and stops automatic refresh.
     */
    public void release(){
        cancelRefreshRequest();
        setRefreshEnabled( false );
        cancelRefresh();
    }

    void onAdResponse(@NonNull AdResponse response){
        adResponse = response;

        // Defaults to 60 seconds when the server sends no refresh time.
        refreshIntervalMillis = adResponse.mRefreshTimeMillis == null ? 60 * 1000 : adResponse.mRefreshTimeMillis;
        // A response ends the backoff.
        retryCount = 1;

        cancelRefreshRequest ( );
        // loading is already cleared here, so a loadAd issued from loadAdSuccess is not dropped as
        // already loading.
        listener.loadAdSuccess ( response.mAdData );
        scheduleRefresh();
    }

    void onAdFailed(ApiResult result){
        if( result.error == ExelBidError.NO_FILL ){

        }

        // Only network response errors raise the backoff count, which stays raised until a
        // response arrives.
        if( result.error == ExelBidError.NETWORK_RESPONSE ){
            retryCount++;
        }

        // loading is cleared first, so a loadAd issued from loadAdFailed is not dropped as already
        // loading. The ad data is passed along only when the failure carries an AdResponse;
        // otherwise the listener gets null.
        cancelRefreshRequest ( );
        listener.loadAdFailed ( result.error, result.getResultData() instanceof AdResponse ? ((AdResponse) result.getResultData ()).mAdData : null );
        scheduleRefresh();
    }

    void cancelRefresh() {
        this.handler.removeCallbacks (refreshRunnable);
    }

    void scheduleRefresh() {
        this.cancelRefresh();
        // Refresh needs both the enabled flag and a positive interval. The power is truncated to a
        // whole number before multiplying. With 60000 ms, a count of 1 gives 60000, 2 gives 120000
        // (2.25 becomes 2) and 3 gives 180000. The result is capped at 600000, which is ten
        // minutes.
        if( this.refreshEnabled && this.refreshIntervalMillis > 0 ) {
            //소켓 오류 발생시에만 BackOff  x1.5
            long delay = Math.min(1000 * 60 * 10, (long) refreshIntervalMillis * (long)Math.pow(1.5, retryCount));
            handler.postDelayed(refreshRunnable, delay);
        }
    }

    /**
     * Pauses automatic refresh; resumeRefresh() restores the previous setting.
     */
    public void pauseRefresh() {
        // Saved so resumeRefresh returns to the state before the pause rather than forcing refresh
        // on.
        refreshEnabledBeforePause = refreshEnabled;
        setRefreshEnabled ( false );
    }

    public void resumeRefresh(){
        setRefreshEnabled ( refreshEnabledBeforePause );
    }

    private void setRefreshEnabled(boolean enabled) {
        // Nothing is scheduled until loadAd has started loading. Disabling always cancels any
        // pending refresh.
        boolean enabledHasChanged = started && refreshEnabled != enabled;
        if (enabledHasChanged) {
            String logEnabledStatus = enabled ? "enabled" : "disabled";
            ExelLog.d( "Refresh " + logEnabledStatus + " for ad unit (" + adUnitId + ")." );
        }
        refreshEnabled = enabled;
        if (started && refreshEnabled){
            scheduleRefresh();
        }else if( !refreshEnabled ){
            cancelRefresh();
        }
    }

    public void autorefreshDisable(){
        // Also clears the saved state, so a later resumeRefresh keeps refresh off.
        refreshEnabledBeforePause = false;
        setRefreshEnabled( false );
    }

    public void setAdContentView(View contentView){
        // Posted to the handler. The body reads adResponse when it runs, so a response must
        // already be stored by then.
        handler.post ( new Runnable () {
            @Override
            public void run() {
                if( adView == null ) return;

                // Replaces whatever creative and info icon were shown before.
                adView.removeAllViews ();
                adView.addView ( contentView, createContentLayoutParams( contentView ) );

                // The icon appears only when the response has an info URL. The built-in privacy
                // icon stands in when no image URL is given.
                if( !TextUtils.isEmpty ( adResponse.mAdData.adInfoUrl ) ){
                    adInfoImageView = new ImageView ( contentView.getContext () );
                    if ( TextUtils.isEmpty ( adResponse.mAdData.adInfoImgUrl ) ){
                        Drawable drawable = AdIconType.PRIVACY_INFORMATION_ICON.createDrawable ( contentView.getContext () );
                        adInfoImageView.setImageDrawable ( drawable );
                    } else {
                        imageLoader.displayImage ( adResponse.mAdData.adInfoImgUrl, adInfoImageView, AdConfig.getImageOptionBuilder ().build () );
                    }

                    adInfoImageView.setOnClickListener( new View.OnClickListener () {
                        @Override
                        public void onClick(View v) {
                            DisplayUtils.startInfo ( context, adResponse.mAdData.adInfoUrl );
                        }
                    } );

                    adInfoImageView.setVisibility ( View.VISIBLE );
                    adView.addView ( adInfoImageView, createInfoIconLayoutParams() );
                }
            }
        });
    }

    public void addRequestParams(String key, String value){
        if( adRequest != null ){
            adRequest.addParam ( key, value );
        }
    }

    /**
     * Sets the ad unit ID used for ad requests.
     * @param adUnitId adUnitId
     */
    public void setAdUnitId(String adUnitId){
        this.adUnitId = adUnitId;
    }

    public void setLocation(Location location){
        this.location = location;
    }

    public void addKeyword(String key, String value){
        adRequest.addKeyword ( key, value );
    }

    public void setGender(boolean male){
        adRequest.setKeywordGender ( male );
    }

    public void setYob(String yob){
        // Null or empty input is ignored. Any value that is not exactly 4 characters is logged and
        // dropped, leaving the request unchanged.
        if( !TextUtils.isEmpty ( yob ) ) {
            if ( yob.length() != 4 ){
                ExelLog.e ( "Yob는 생년월일 4자리를 설정 하여야 합니다." );
                return;
            }
            adRequest.setKeywordYob ( yob );
        }
    }

    /**
     * Enables or disables test mode for ad requests.
     * @param isTest
     */
    public void setTestMode(boolean isTest){
        adRequest.setTestMode ( isTest );
    }

    /**
     * Sets the COPPA flag for ad requests.
     * @param coppa
     */
    public void setCoppa(boolean coppa){
        adRequest.setCoppa ( coppa );
    }

    /**
     * Without mWidth and mHeight the icon sits in the view's top right corner. Otherwise, with
     * CENTER gravity, the margins offset the icon from the creative's centre by half the creative's
     * size less three quarters of the icon. For a 320x50 creative, where asIntPixels returns its
     * input unchanged, size/4*3 is 9 and the margins are 151 and 16.
     */
    private FrameLayout.LayoutParams createInfoIconLayoutParams() {
        Integer width = null;
        Integer height = null;
        if ( adResponse != null ){
            width = adResponse.mWidth;
            height = adResponse.mHeight;
        }

        int size = DisplayUtils.asIntPixels ( 15.0F, context );

        if ( width == null || height == null ){
            return new FrameLayout.LayoutParams( size, size, Gravity.TOP | Gravity.RIGHT );
        }

        FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams( size, size, Gravity.CENTER );
        iconLayoutParams.setMargins( DisplayUtils.asIntPixels ( width/2, context ) - (size/4*3),
                0,
                0,
                DisplayUtils.asIntPixels ( height/2, context )-(size/4*3) );

        return iconLayoutParams;
    }

    /**
     * Full-webview mode fills the parent. Otherwise the server size is scaled to pixels when both
     * sides are positive, and wrap_content is used when either is missing or not positive. The
     * view is always centred.
     */
    private FrameLayout.LayoutParams createContentLayoutParams(View view) {

        if( fullWebview ){
            return new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER );
        } else {
            Integer width = null;
            Integer height = null;

            if ( adResponse != null ){
                width = adResponse.mWidth;
                height = adResponse.mHeight;
            }

            if (width != null && height != null && width > 0 && height > 0) {
                int scaledWidth = DisplayUtils.asIntPixels(width, context);
                int scaledHeight = DisplayUtils.asIntPixels(height, context);

                return new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER);
            } else {
                return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            }
        }
    }

    public void setFullWebview(boolean fullWebview) {
        this.fullWebview = fullWebview;
    }

}
