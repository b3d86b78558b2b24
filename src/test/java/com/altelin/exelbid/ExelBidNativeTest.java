/*
 * Exercises single native ads from load to click. ExelBidNative loads an ad for a unit and binds
 * it through a NativeViewBinder into the app's layout. Showing it fires impression trackers,
 * clicking the root fires click trackers, and images pass through an optional image controller.
 * Further tests check that a reload keeps the shown ad's trackers, that a required-asset list
 * narrows both the request and the filled views, and that an unreadable body fails. The dialog and
 * multi-unit variants must each bind into their own views.
 */
package com.altelin.exelbid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.common.ExelBidNativeDialog;
import com.altelin.exelbid.common.NativeAsset;
import com.altelin.exelbid.common.NativeImageControllor;
import com.altelin.exelbid.common.NativeViewBinder;
import com.altelin.exelbid.common.OnAdNativeListener;
import com.altelin.exelbid.common.OnAdNativeMultiListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExelBidNativeTest extends TestSupport {

    private final OnAdNativeListener listener = new OnAdNativeListener() {
        public void onLoaded() { events.add("loaded"); }
        public void onFailed(ExelBidError error) { events.add("failed " + error); }
        public void onClick() { events.add("click"); }
        public void onShow() { events.add("show"); }
    };

    private View inflate() {
        return LayoutInflater.from(activity).inflate(R.layout.native_ad, null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void nativeAdIsBoundTrackedAndClicked() throws Exception {
        View root = inflate();
        activity.setContentView(root);
        List<String> controlled = new ArrayList<>();
        ExelBidNative ad = new ExelBidNative(activity, "native-main", listener);
        ad.setNativeViewBinder(binder(root));
        // The controller sees each image before it is displayed and records which slot it came
        // from; returning the bitmap unchanged keeps the image as loaded.
        ad.setNativeImageController(new NativeImageControllor() {
            public Bitmap mainImageDisplay(Bitmap bitmap, int targetWidth, int targetHeight) {
                controlled.add("main");
                return bitmap;
            }

            public Bitmap iconImageDisplay(Bitmap bitmap, int targetWidth, int targetHeight) {
                controlled.add("icon");
                return bitmap;
            }
        });
        ad.loadAd();
        // Readiness comes from the background load, so show must wait for it.
        await(ad::isReady);
        ad.show();

        assertEquals("Native ad native-main #0", text(root, R.id.title));
        assertEquals("Install", text(root, R.id.cta));
        assertEquals(4.5f, ((RatingBar) root.findViewById(R.id.rating)).getRating(), 0.01);
        // The info view has a drawable immediately after show, unlike the main image, which is
        // checked only after the wait below.
        assertNotNull(((ImageView) root.findViewById(R.id.info)).getDrawable());
        // Images load in the background, so both controller calls, the show callback and one hit
        // on each impression path arrive after show returns.
        await(() -> controlled.size() == 2 && events.contains("show") && count(stub, "/nimp?") == 1 && count(stub, "/imp?") == 1);
        assertNotNull(((ImageView) root.findViewById(R.id.main)).getDrawable());
        // The icon image is fetched from the server exactly once.
        assertEquals(1, count(stub, "/img/icon.png"));

        root.performClick();
        // A click goes through the server's click URL, which wraps the encoded landing page, the
        // same route banners use.
        assertEquals(stub.url() + "/click?unit=native-main&url=" + java.net.URLEncoder.encode(stub.url() + "/landing?unit=native-main", "UTF-8"),
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        // The click tracker is also hit in the background, exactly once.
        await(() -> count(stub, "/clk?") == 1);
        assertEquals(List.of("loaded", "show", "click"), events);

        assertEquals("Install", ad.getNativeAdData().getCtatext());
        // startInfo opens the unit's info page URL in a viewer.
        ad.startInfo();
        assertEquals(stub.url() + "/info?unit=native-main", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
    }

    /**
     * A second loadAd right after show must not replace the trackers of the ad on screen, so
     * impression and click still go to ad 0.
     */
    @Test
    public void shownAdKeepsItsTrackersWhileTheNextLoads() throws Exception {
        View root = inflate();
        activity.setContentView(root);
        ExelBidNative ad = new ExelBidNative(activity, "native-main", listener);
        ad.setNativeViewBinder(binder(root));
        ad.loadAd();
        await(ad::isReady);
        ad.show();
        // Starts loading ad 1 while ad 0 is still bound to the root view.
        ad.loadAd();
        await(() -> count(stub, "/nimp?unit=native-main&n=0") == 1);
        root.performClick();
        await(() -> count(stub, "/clk?unit=native-main&n=0") == 1);
    }

    @Test
    public void onlyTheRequiredAssetsAreFilled() throws Exception {
        View root = inflate();
        ExelBidNative ad = new ExelBidNative(activity, "native-main", listener);
        ad.setNativeViewBinder(binder(root));
        // Only the title and call-to-action are requested; the request lists them comma-joined and
        // URL-encoded.
        ad.setRequiredAsset(new NativeAsset[] {NativeAsset.TITLE, NativeAsset.CTATEXT});
        ad.loadAd();
        await(ad::isReady);
        ad.show();
        assertEquals("Install", text(root, R.id.cta));
        // Text that was not requested stays empty.
        assertEquals("", text(root, R.id.text));
        // With only these assets, the ad comes back with no impression trackers.
        assertTrue(ad.getNativeAdData().getImptracker().isEmpty());
        assertTrue(stub.requests.get(0).contains("assets=title%2Cctatext"));
    }

    @Test
    public void brokenNativeBodyFails() throws Exception {
        // The server answers this unit with a body the SDK cannot read, and the failure is
        // reported as BAD_HEADER_DATA.
        ExelBidNative ad = new ExelBidNative(activity, "broken-main", listener);
        ad.loadAd();
        await(() -> !events.isEmpty());
        assertEquals("failed BAD_HEADER_DATA", events.get(0));
        assertFalse(ad.isReady());
    }

    /**
     * Dialog subclass that inflates the test layout the first time a binder is requested and uses
     * that layout as its content.
     */
    static class AdDialog extends ExelBidNativeDialog {
        View root;

        AdDialog(Activity activity, String unitId, OnAdNativeListener listener) {
            super(activity, unitId, listener);
        }

        @Override
        protected void onCreate() {
        }

        @Override
        protected NativeViewBinder getNativeViewBinder() {
            // Inflating only once keeps root pointing at the views the binder fills, which the
            // test reads after show.
            if (root == null) {
                root = LayoutInflater.from(getContext()).inflate(R.layout.native_ad, null);
                setContentView(root);
            }
            // Each call returns a new binder, but always around the same root.
            return binder(root);
        }
    }

    @Test
    public void dialogShowsTheNativeAd() throws Exception {
        AdDialog dialog = new AdDialog(activity, "native-dialog", listener);
        dialog.loadAd();
        await(dialog::isReady);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals("Native ad native-dialog #0", text(dialog.root, R.id.title));
        await(() -> events.contains("show"));
    }

    @Test
    public void multiLoadsEachUnitIntoItsOwnViews() throws Exception {
        View a = inflate();
        View b = inflate();
        // One multi object holds a separate binder for each unit.
        ExelBidNativeMulti multi = new ExelBidNativeMulti(activity);
        multi.addNativeViewBinder("native-a", binder(a));
        multi.addNativeViewBinder("native-b", binder(b));
        multi.setOnNativeMultiListener(new OnAdNativeMultiListener() {
            public void onLoaded(String adUnitId) { events.add("loaded " + adUnitId); }
            public void onFailed(String adUnitId, ExelBidError error) { events.add("failed " + adUnitId); }
            public void onClick(String adUnitId) { events.add("click " + adUnitId); }
            public void onShow(String adUnitId) { events.add("show " + adUnitId); }
        });
        // loadAdAll loads every registered unit, and readiness is then checked unit by unit.
        multi.loadAdAll();
        await(() -> multi.isReady("native-a") && multi.isReady("native-b"));
        multi.show("native-a");
        multi.show("native-b");
        assertEquals("Native ad native-a #0", text(a, R.id.title));
        assertEquals("Native ad native-b #0", text(b, R.id.title));
        // Clicks are reported with the unit whose views were clicked.
        b.performClick();
        assertTrue(events.containsAll(List.of("loaded native-a", "loaded native-b", "click native-b")));

        // loadAd without a unit reloads all units; isReady without a unit turns false at once and
        // true only after the reload.
        multi.loadAd();
        assertFalse(multi.isReady());
        await(multi::isReady);
        multi.show();
        // show with no argument displays each unit's second ad in that unit's own views.
        assertEquals("Native ad native-a #1", text(a, R.id.title));
        assertEquals("Native ad native-b #1", text(b, R.id.title));
    }
}
