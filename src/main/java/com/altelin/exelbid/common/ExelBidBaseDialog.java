/*
 * Base for the ad dialogs: removes the title bar and declares a no-argument onCreate that the
 * subclasses call from their constructors.
 */
package com.altelin.exelbid.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

abstract class ExelBidBaseDialog extends Dialog {

	public ExelBidBaseDialog(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * This constructor skips init, so the title bar stays.
	 */
	public ExelBidBaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public ExelBidBaseDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}
	
	private void init(Context context) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	protected abstract void onCreate();
}
