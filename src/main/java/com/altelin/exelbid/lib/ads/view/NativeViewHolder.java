/*
 * Holds the views of one native ad layout and fills them with ad content. The constructor looks up
 * each view id the binder supplies, in a fixed order, and checks its type. The setters then write
 * text, rating and images only into views that were found. Images go through the shared Universal
 * Image Loader instance and can pass through a NativeImageControllor before display. The ad info
 * view gets a default or downloaded icon and opens the info URL on click, or is hidden when there
 * is no URL.
 */
package com.altelin.exelbid.lib.ads.view;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.altelin.exelbid.common.NativeImageControllor;
import com.altelin.exelbid.common.NativeViewBinder;
import com.altelin.exelbid.lib.config.AdConfig;
import com.altelin.exelbid.lib.config.AdIconType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.altelin.exelbid.lib.utils.DisplayUtils;
import com.altelin.exelbid.lib.utils.ExelLog;

class NativeViewHolder extends RecyclerView.ViewHolder{

    /**
     * Process-wide singleton, initialized in the constructor the first time any holder is built.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    ImageView iconImage;
    ImageView mainImage;

    TextView titleView;
    TextView textView;
    TextView ctaView;
    RatingBar ratingBar;
    View adInfoView;

    /**
     * The whole item view, returned by getRootLayout.
     */
    View rootLayout;

    /**
     * Optional, and read each time an image is displayed, so it can be set after setMain or
     * setIconImg as long as the download has not finished.
     */
    private NativeImageControllor imageController;

    NativeViewHolder(View itemView, NativeViewBinder viewBinder) {
        super(itemView);

        // Initialize once with the SDK's configuration; later holders reuse it.
        if (!imageLoader.isInited()) {
            imageLoader.init(AdConfig.getImageLoaderConfiguration(itemView.getContext()));
        }

        rootLayout = itemView;

        View view;
        // This check comes after super and the loader init, so both still run before a null binder
        // throws.
        if(viewBinder == null) {
            throw new NullPointerException("NativeViewBinder is Null");
        }

        // An id of -1 means the layout has no such view, and the field stays null.
        if(viewBinder.getCtaId() != -1) {
            view = itemView.findViewById(viewBinder.getCtaId());

            // A view that is not found (null) also fails this check. Any mismatch returns at once,
            // leaving every later view unbound; the order is CTA, icon, main, text, title, rating,
            // ad info. For example, if the icon id points at a TextView, main, text, title, rating
            // and ad info all stay null.
            if (!(view instanceof TextView)) {
                ExelLog.e("cta not button");
                return;
            }

            ctaView = (TextView) view;
        }


        if(viewBinder.getIconId() != -1) {
            view = itemView.findViewById(viewBinder.getIconId());
            if (!(view instanceof ImageView)) {
                ExelLog.e("icon view is must imageView");
                return;
            }

            iconImage = (ImageView) view;
        }

        if(viewBinder.getMainId() != -1) {
            view = itemView.findViewById(viewBinder.getMainId());
            if (!(view instanceof ImageView)) {
                ExelLog.e("main view is must imageView");
                return;
            }

            mainImage = (ImageView) view;
        }

        if(viewBinder.getTextId() != -1) {
            view = itemView.findViewById(viewBinder.getTextId());

            if (!(view instanceof TextView)) {
                ExelLog.e("text view is must TextView");
                return;
            }

            textView = (TextView) view;
        }

        if(viewBinder.getTitleId() != -1) {
            view = itemView.findViewById(viewBinder.getTitleId());

            if (!(view instanceof TextView)) {
                ExelLog.e("title is must TextView");
                return;
            }

            titleView = (TextView) view;
        }

        if(viewBinder.getRatingBarId() != -1) {
            view = itemView.findViewById(viewBinder.getRatingBarId());
            if (!(view instanceof RatingBar)) {
                ExelLog.e("rating is must RatingBar");
                return;
            }

            ratingBar = (RatingBar) view;
        }

        if(viewBinder.getAdInfoId() != -1) {
            // The ad info view may be of any type; it is not type-checked.
            adInfoView = itemView.findViewById(viewBinder.getAdInfoId());
        }
    }

    public View getRootLayout() {
        return rootLayout;
    }

    public void setMain(String url) {
        if(mainImage != null) {
            imageLoader.displayImage(url, mainImage, AdConfig.getImageOptionBuilder()
                    .displayer(new BitmapDisplayer() {
                        @Override
                        public void display(Bitmap bitmap, ImageAware imageView, LoadedFrom loadedFrom) {
                            if(imageController != null) {
                                bitmap = imageController.mainImageDisplay(bitmap, imageView.getWidth(), imageView.getHeight());
                                imageView.setImageBitmap(bitmap);
                            } else {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    }).build());
        }
    }

    public void setIconImg(String url) {
        if(iconImage != null) {
            imageLoader.displayImage(url, iconImage, AdConfig.getImageOptionBuilder()
                    .displayer(new BitmapDisplayer() {
                        @Override
                        public void display(Bitmap bitmap, ImageAware imageView, LoadedFrom loadedFrom) {
                            if(imageController != null) {
                                // Same flow as the main image, using the controller's icon hook.
                                bitmap = imageController.iconImageDisplay(bitmap, imageView.getWidth(), imageView.getHeight());
                                imageView.setImageBitmap(bitmap);
                            } else {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    }).build());
        }
    }

    public void setTitle(String title) {
        if(titleView != null) {
            titleView.setText(title);
        }
    }

    public void setText(String text) {
        if(textView != null) {
            textView.setText(text);
        }
    }

    public void setCta(String cta) {
        if(ctaView != null) {
            // The CTA is made visible whenever text is set, even if the layout hid it.
            ctaView.setVisibility(View.VISIBLE);
            ctaView.setText(cta);
        }
    }

    public void setRating(float ratingScore) {
        if(ratingBar != null) {
            ratingBar.setRating(ratingScore);
        }
    }

    public void setAdInfoUrl(final String infoUrl, String infoIcon) {
        if(adInfoView == null) {
            return;
        }

        // A null or empty URL hides the view.
        if(TextUtils.isEmpty(infoUrl)) {
            adInfoView.setVisibility(View.GONE);
        } else {
            if(adInfoView instanceof ImageView) {
                ImageView icon = (ImageView) adInfoView;
                // An icon is set only when the view has none, so an icon from the layout or from
                // an earlier call is kept.
                if(icon.getDrawable() == null) {
                    if(TextUtils.isEmpty(infoIcon)) {
                        icon.setImageDrawable(AdIconType.PRIVACY_INFORMATION_ICON.createDrawable(rootLayout.getContext()));
                    } else {
                        imageLoader.displayImage(infoIcon, icon, AdConfig.getImageOptionBuilder().build());
                    }
                }
            }

            // The click opens the URL captured by this call; a later call replaces the listener.
            adInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DisplayUtils.startInfo(v.getContext(), infoUrl);
                }
            });

            adInfoView.setVisibility(View.VISIBLE);
        }
    }

    public void setImageController(NativeImageControllor imageController) {
        this.imageController = imageController;
    }
}
