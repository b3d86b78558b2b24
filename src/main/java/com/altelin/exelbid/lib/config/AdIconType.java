/*
 * Turns an icon image stored on the classpath beside this enum into a Drawable, decoding the named
 * file anew each time createDrawable is called.
 */
package com.altelin.exelbid.lib.config;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * The SDK's own icons, shipped as images beside this class.
 */
public enum AdIconType {
    PRIVACY_INFORMATION_ICON("privacy_information_icon.png");

    private String fileName;

    AdIconType(String fileName) {
        this.fileName = fileName;
    }

    public Drawable createDrawable(Context context) {
        // The resources passed to BitmapDrawable supply the display density the decoded bitmap is
        // drawn at.
        return new BitmapDrawable(context.getResources(),
                BitmapFactory.decodeStream(AdIconType.class.getResourceAsStream(fileName)));
    }
}
