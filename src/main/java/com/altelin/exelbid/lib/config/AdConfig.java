/*
 * Supplies the ad server address and the image loader defaults. The loader configuration reuses
 * the display options builder, so every image it shows is cached both in memory and on disk.
 */
package com.altelin.exelbid.lib.config;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AdConfig {

    /**
     * The ad server's address, from the system property "exelbid.ad.url".
     */
    public static String getAdUrl() {
        // Falls back to the local address when the property is unset; the tests set this property
        // before loading, so each test's requests reach its own server.
        return System.getProperty("exelbid.ad.url", "http://localhost:8080/ad");
    }

    public static ImageLoaderConfiguration getImageLoaderConfiguration(Context context) {
        return new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(getImageOptionBuilder().build())
                .build();
    }

    /**
     * Returns a fresh builder on each call, so a caller can add options without changing the
     * defaults used by other callers.
     */
    public static DisplayImageOptions.Builder getImageOptionBuilder() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
    }
}
