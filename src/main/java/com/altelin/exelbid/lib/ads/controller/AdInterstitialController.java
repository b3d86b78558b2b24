/*
 * Builds a full-screen interstitial inside the given activity from the ad data carried by the
 * launching intent, and reports the ad's life back to the requester through local broadcasts. The
 * constructor registers the activity with EventBus and prepares the shared ImageLoader. onCreate
 * then locks the orientation, loads the ad HTML into a web view inside a closeable layout, adds an
 * optional info icon and sets the content view. The page listener sends show and click broadcasts,
 * and onDestory tears the views down before sending the dismiss broadcast. Each broadcast carries
 * the identifier read from the intent and is sent only when that identifier is present.
 */
package com.altelin.exelbid.lib.ads.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.altelin.exelbid.lib.config.AdConfig;
import com.altelin.exelbid.lib.config.AdIconType;
import com.altelin.exelbid.lib.ads.model.AdData;
import com.altelin.exelbid.lib.ads.model.AdFormat;
import com.altelin.exelbid.lib.ads.model.CreativeOrientation;
import com.altelin.exelbid.lib.ads.view.AdPageListener;
import com.altelin.exelbid.lib.ads.view.AdViewFactory;
import com.altelin.exelbid.lib.ads.view.CloseableLayout;
import com.altelin.exelbid.lib.ads.view.InterstitialAdView;
import com.altelin.exelbid.lib.event.EventBus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.altelin.exelbid.lib.utils.DisplayUtils;
import com.altelin.exelbid.lib.utils.OrientationUtils;

public class AdInterstitialController {

    private Activity mActivity;
    private CloseableLayout mCloseableLayout;
    private InterstitialAdView mHtmlInterstitialWebView;
    private ImageView mAdInfoImg;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * -1 means the intent carried no identifier, and every broadcast check below skips sending in
     * that case.
     */
    private long mBroadcastIdentifier = -1;

    public AdInterstitialController ( Activity activity ){
        mActivity = activity;
        EventBus.register ( activity );
        // The ImageLoader is a process-wide singleton, so it is initialised only by whichever
        // controller or loader reaches it first.
        if ( !mImageLoader.isInited () ) {
            mImageLoader.init ( AdConfig.getImageLoaderConfiguration ( mActivity ) );
        }
    }

    public void onCreate(){

        if (mActivity == null) {
            return;
        }

        // Android requires window features to be requested before any content is added, so this
        // must stay ahead of the setContentView call at the end.
        mActivity.requestWindowFeature( Window.FEATURE_NO_TITLE);
        mActivity.getWindow().addFlags ( WindowManager.LayoutParams.FLAG_FULLSCREEN );

        AdData adData = (AdData) mActivity.getIntent().getSerializableExtra( "data" );
        // A missing "Identifier" extra falls back to -1, which turns off all three broadcasts.
        mBroadcastIdentifier = mActivity.getIntent().getLongExtra( "Identifier", -1 );

        if( adData == null ){
            // Nothing has been built yet, so onDestory finds both views null and only the dismiss
            // broadcast can still run.
            mActivity.finish();
            return;
        }

        OrientationUtils.lockOrientation ( mActivity, CreativeOrientation.fromHeader( adData.creative_orientation ) );

        FrameLayout rootView = new FrameLayout ( mActivity );

        mCloseableLayout = new CloseableLayout ( mActivity );
        mCloseableLayout.setBackgroundColor(Color.parseColor("#000000"));
        // Closing only finishes the activity; the dismiss broadcast comes later from onDestory, if
        // the host calls it.
        mCloseableLayout.setOnCloseListener( new CloseableLayout.OnCloseListener () {
            @Override
            public void onClose() {
                if (mActivity == null) {
                    return;
                }
                mActivity.finish();
            }
        } );

        // The cast relies on the factory returning an InterstitialAdView for the INTERSTITIAL
        // format; a null result finishes the activity before anything is shown.
        mHtmlInterstitialWebView = ( InterstitialAdView ) AdViewFactory.getAdView ( mActivity, adData, AdFormat.INTERSTITIAL );
        if( mHtmlInterstitialWebView == null ){
            if (mActivity == null) {
                return;
            }
            mActivity.finish();
            return;
        }

        // The listener is attached before the HTML is loaded, so the page-finished event of that
        // load reaches it.
        mHtmlInterstitialWebView.initialize( mWebViewListener );
        mHtmlInterstitialWebView.loadHtmlResponse( adData.response_data );

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        params.gravity = Gravity.CENTER;

        // The web view is added first, so the info icon added later is drawn on top of it.
        mCloseableLayout.addView( mHtmlInterstitialWebView, params );

        // The info icon appears only when an info URL exists; without its own image URL it falls
        // back to the built-in privacy drawable.
        if ( !TextUtils.isEmpty ( adData.adInfoUrl ) ) {
            mAdInfoImg = new ImageView ( mCloseableLayout.getContext () );
            if ( TextUtils.isEmpty ( adData.adInfoImgUrl ) ){
                Drawable drawable = AdIconType.PRIVACY_INFORMATION_ICON.createDrawable ( mActivity );
                mAdInfoImg.setImageDrawable ( drawable );
            } else {
                mImageLoader.displayImage ( adData.adInfoImgUrl, mAdInfoImg, AdConfig.getImageOptionBuilder ().build () );
            }

            final String infoUrl = adData.adInfoUrl;
            mAdInfoImg.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick(View v) {
                    DisplayUtils.startInfo ( mActivity, infoUrl );
                }
            } );

            // The icon is 20dp square with a quarter-size margin from the bottom end corner; if
            // asIntPixels yields 40, the margins are 10.
            int size = DisplayUtils.asIntPixels ( 20.0F, mActivity );
            FrameLayout.LayoutParams infoImgParam = new FrameLayout.LayoutParams ( size, size, Gravity.END | Gravity.BOTTOM );
            infoImgParam.setMargins ( 0, 0, size/4, size/4 );
            mCloseableLayout.addView ( mAdInfoImg, infoImgParam );
        }


        // New params are needed because the first instance is already owned by the web view.
        params = new FrameLayout.LayoutParams ( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        params.gravity = Gravity.CENTER;

        rootView.addView( mCloseableLayout, params );

        mActivity.setContentView(rootView);
    }

    private AdPageListener mWebViewListener = new AdPageListener() {

        @Override
        public void onPageFinished(View v) {
            if (mActivity == null) {
                return;
            }
            // A finished page is reported as the ad being shown.
            if ( mBroadcastIdentifier != -1 ){

                Intent localIntent = new Intent ( "com.altelin.exelbid.interstitial.show" );
                localIntent.putExtra( "Identifier", mBroadcastIdentifier );
                LocalBroadcastManager.getInstance( mActivity ).sendBroadcast( localIntent );

            }

        }

        @Override
        public void onPageRedirect(View v, String url) {
            if (mActivity == null) {
                return;
            }
            // Any redirect from the ad page is reported as a click.
            if ( mBroadcastIdentifier != -1 ){

                Intent localIntent = new Intent ( "com.altelin.exelbid.interstitial.click" );
                localIntent.putExtra( "Identifier", mBroadcastIdentifier );
                LocalBroadcastManager.getInstance( mActivity ).sendBroadcast( localIntent );

            }

        }

    };

    /**
     * These lifecycle hooks do nothing.
     */
    public void onResume(){
    }
    public void onPause(){
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestory(){

        if ( mCloseableLayout != null ){
            // Children are detached from the layout before the web view is destroyed; this view
            // cleanup runs even when no activity is held.
            mCloseableLayout.removeAllViews ();
        }

        if ( mHtmlInterstitialWebView != null ) {
            mHtmlInterstitialWebView.destroy();
        }

        if (mActivity == null) {
            return;
        }

        // The dismiss broadcast needs the activity as context, which is why the null check sits
        // between the cleanup and this step.
        if( mBroadcastIdentifier != -1 ){
            Intent localIntent = new Intent( "com.altelin.exelbid.interstitial.dismiss" );
            localIntent.putExtra( "Identifier", mBroadcastIdentifier );
            LocalBroadcastManager.getInstance( mActivity ).sendBroadcast( localIntent );
        }
    }
}
