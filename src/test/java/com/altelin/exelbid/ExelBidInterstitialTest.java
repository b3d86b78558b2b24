/*
 * Covers the interstitial flow. Loading reports readiness, and show starts
 * ExelBidInterstitialActivity, which lays out a CloseableLayout holding the creative, a close
 * button and an info icon. Closing finishes the activity, and the listener must have seen loaded,
 * show, clicked and dismiss in that order. A dialog subclass shows the creative inside a layout
 * the app supplies, and an unknown unit fails with NO_FILL.
 */
package com.altelin.exelbid;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.common.ExelBidInterstitialDialog;
import com.altelin.exelbid.common.OnInterstitialAdListener;
import com.altelin.exelbid.lib.ads.view.CloseableLayout;
import com.altelin.exelbid.lib.ads.view.InterstitialAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExelBidInterstitialTest extends TestSupport {

    /**
     * Records each callback as a short word in events, so tests can compare the whole sequence at
     * once.
     */
    private final OnInterstitialAdListener listener = new OnInterstitialAdListener() {
        public void onInterstitialLoaded() { events.add("loaded"); }
        public void onInterstitialShow() { events.add("show"); }
        public void onInterstitialDismiss() { events.add("dismiss"); }
        public void onInterstitialFailed(ExelBidError error) { events.add("failed " + error); }
        public void onInterstitialClicked() { events.add("clicked"); }
    };

    @Test
    public void showOpensTheInterstitialActivity() throws Exception {
        ExelBidInterstitial interstitial = new ExelBidInterstitial(activity, "interstitial-main");
        interstitial.setInterstitialAdListener(listener);
        interstitial.addKeyword("level", "3");
        interstitial.load();
        await(() -> events.contains("loaded"));
        assertTrue(interstitial.isReady());

        interstitial.show();
        // show only fires an Intent and Robolectric does not launch it, so the test builds the
        // activity from that Intent to run its lifecycle.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExelBidInterstitialActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ExelBidInterstitialActivity> controller =
                Robolectric.buildActivity(ExelBidInterstitialActivity.class, intent).setup();
        ViewGroup root = controller.get().findViewById(android.R.id.content);
        // The CloseableLayout sits one level below the content root's first child.
        CloseableLayout layout = (CloseableLayout) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        InterstitialAdView web = null;
        Button close = null;
        boolean info = false;
        // Children are found by type rather than by index, so their order inside the layout does
        // not matter.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof InterstitialAdView) web = (InterstitialAdView) layout.getChildAt(i);
            if (layout.getChildAt(i) instanceof Button) close = (Button) layout.getChildAt(i);
            info |= layout.getChildAt(i) instanceof ImageView;
        }
        assertTrue(info);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("interstitial ad for interstitial-main"));

        // The page finish is delivered before the navigation, matching the expected order in which
        // show comes ahead of clicked.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.test/");
        close.performClick();
        assertTrue(controller.get().isFinishing());
        // Runs the rest of the lifecycle; await then polls the looper until the fourth event,
        // dismiss, has been recorded.
        controller.pause().stop().destroy();
        await(() -> events.size() == 4);
        assertEquals(List.of("loaded", "show", "clicked", "dismiss"), events);
    }

    /**
     * Dialog subclass that skips the dialog's own onCreate setup and builds its bind layout
     * lazily, setting it as the content view the first time it is requested.
     */
    static class AdDialog extends ExelBidInterstitialDialog {
        FrameLayout layout;

        AdDialog(Activity activity, String unitId) {
            super(activity, unitId);
        }

        @Override
        protected void onCreate() {
        }

        @Override
        public ViewGroup getAdBindLayout() {
            // Creating the layout once makes repeated calls return the same layout the creative
            // was added to, which the test reads afterwards.
            if (layout == null) {
                layout = new FrameLayout(getContext());
                setContentView(layout);
            }
            return layout;
        }
    }

    @Test
    public void dialogShowsTheCreativeInItsLayout() throws Exception {
        AdDialog dialog = new AdDialog(activity, "interstitial-main");
        dialog.setInterstitialAdListener(listener);
        dialog.loadAd();
        await(dialog::isReady);
        dialog.show();
        assertTrue(dialog.isShowing());
        // The creative is expected as the first child of the layout the app supplied.
        WebView web = (WebView) dialog.layout.getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("interstitial ad for interstitial-main"));
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        // Only loaded and show are recorded, because nothing was clicked and the dialog is still
        // open.
        assertEquals(List.of("loaded", "show"), events);
    }

    @Test
    public void unknownUnitFails() throws Exception {
        ExelBidInterstitial interstitial = new ExelBidInterstitial(activity, "nobody");
        interstitial.setInterstitialAdListener(listener);
        interstitial.load();
        await(() -> !events.isEmpty());
        assertEquals("failed NO_FILL", events.get(0));
        // A failed load leaves the interstitial not ready.
        assertFalse(interstitial.isReady());
    }
}
