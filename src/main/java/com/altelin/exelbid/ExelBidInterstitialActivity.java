/*
 * A thin activity that creates one controller in onCreate and forwards every lifecycle call and
 * activity result to it. Forwarding comes after super on the way up and before super on the way
 * down. The controller therefore acts on an already resumed activity, and tears down while the
 * activity is still intact.
 */
package com.altelin.exelbid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The SDK's full-screen interstitial screen; ExelBidInterstitialController does the work.
 */
public class ExelBidInterstitialActivity extends Activity {
	private ExelBidInterstitialController mController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mController = new ExelBidInterstitialController(this);
		mController.onCreate();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mController.onResume();
	}
	
	@Override
	protected void onPause() {
		mController.onPause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		mController.onDestory();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mController.onActivityResult(requestCode, resultCode, data);
	}
}
