/*
 * Callbacks that take a main or icon bitmap with a target size and return a bitmap.
 */
package com.altelin.exelbid.common;

import android.graphics.Bitmap;

public interface NativeImageControllor {

	Bitmap mainImageDisplay(Bitmap bitmap, int targetWidth, int targetHeight);
	
	Bitmap iconImageDisplay(Bitmap bitmap, int targetWidth, int targetHeight);
}
