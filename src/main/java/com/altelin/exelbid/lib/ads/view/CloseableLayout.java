/*
 * A FrameLayout that adds a close button at construction and raises it again after every later
 * addView, so ad content never covers it. The button only forwards clicks to the listener set
 * afterwards.
 */
package com.altelin.exelbid.lib.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.altelin.exelbid.lib.utils.DisplayUtils;

/**
 * A FrameLayout with a close button in its top-end corner, kept above the views added later.
 */
public class CloseableLayout extends FrameLayout {
    private Button mCloseButton;
    private OnCloseListener mOnCloseListener;

    public interface OnCloseListener {
        void onClose();
    }

    public CloseableLayout(Context context) {
        super(context);
        mCloseButton = new Button(context);
        mCloseButton.setText("닫기");
        mCloseButton.setTextColor(Color.WHITE);
        mCloseButton.setBackgroundColor(Color.DKGRAY);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCloseListener != null) {
                    mOnCloseListener.onClose();
                }
            }
        });
        // The height is 48 dp converted to pixels for this display; the width wraps the label.
        int size = DisplayUtils.asIntPixels(48.0F, context);
        addView(mCloseButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, size, Gravity.TOP | Gravity.END));
    }

    /**
     * ViewGroup's other addView overloads lead to this three-argument one, so the button is raised
     * however a child is added. In the constructor, mCloseButton is assigned before its own
     * addView, so it is not null here.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        mCloseButton.bringToFront();
    }

    /**
     * With a null listener, clicks on the close button do nothing.
     */
    public void setOnCloseListener(OnCloseListener listener) {
        mOnCloseListener = listener;
    }
}
