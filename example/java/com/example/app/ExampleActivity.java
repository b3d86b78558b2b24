/*
 * Builds one screen in code, with a banner on top and a hand-made native ad layout below it, then
 * starts three independent loads whose listener callbacks only print. The interstitial shows
 * itself from its own loaded callback. The native ad is bound to the views whose generated ids
 * were handed to its binder. Fields keep the objects created in onCreate so that the anonymous
 * listeners and onDestroy reach the same instances.
 */
package com.example.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelin.exelbid.ExelBid;
import com.altelin.exelbid.ExelBidAdView;
import com.altelin.exelbid.ExelBidInterstitial;
import com.altelin.exelbid.ExelBidNative;
import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.common.NativeViewBinder;
import com.altelin.exelbid.common.OnAdNativeListener;
import com.altelin.exelbid.common.OnBannerAdListener;
import com.altelin.exelbid.common.OnInterstitialAdListener;

/**
 * An app's screen using the SDK: a banner, an interstitial shown once it is loaded, and a native ad
 * in the app's own views. It prints each event it hears.
 */
public class ExampleActivity extends Activity {
    private ExelBidAdView banner;
    private ExelBidInterstitial interstitial;
    private ExelBidNative nativeAd;
    private TextView nativeTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is set first, before any ad object is built.
        ExelBid.setAppKey(this, "example-app-key");

        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        banner = new ExelBidAdView(this);
        // LayoutParams sizes are in pixels, so the banner is full width and 150 px tall whatever
        // the screen density.
        screen.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150));
        LinearLayout nativeView = new LinearLayout(this);
        nativeView.setOrientation(LinearLayout.VERTICAL);
        // Each asset view gets a generated id through addView, because the binder below refers to
        // the views only by id.
        nativeTitle = addView(nativeView, new TextView(this));
        TextView text = addView(nativeView, new TextView(this));
        Button cta = addView(nativeView, new Button(this));
        ImageView icon = addView(nativeView, new ImageView(this));
        ImageView main = addView(nativeView, new ImageView(this));
        // The native container is added after the banner, so it is the screen's second child;
        // RunExample clicks child 1 on the strength of this order.
        screen.addView(nativeView);
        setContentView(screen);

        // In AdView the unit id is passed to the loader only inside loadAd, so it has to be set
        // before the loadAd call below.
        banner.setAdUnitId("banner-example");
        banner.addKeyword("screen", "home");
        banner.setAdListener(new OnBannerAdListener() {
            public void onAdLoaded() { print("banner loaded"); }
            public void onAdFailed(ExelBidError error) { print("banner failed: " + error); }
            public void onAdClicked() { print("banner clicked"); }
        });
        banner.loadAd();

        interstitial = new ExelBidInterstitial(this, "interstitial-example");
        interstitial.setInterstitialAdListener(new OnInterstitialAdListener() {
            public void onInterstitialLoaded() {
                // In Interstitial, mAdData is stored before onInterstitialLoaded runs, so isReady
                // reports true here and the show() that follows does not return early.
                print("interstitial loaded, ready: " + interstitial.isReady());
                interstitial.show();
            }
            public void onInterstitialShow() { print("interstitial shown"); }
            public void onInterstitialDismiss() { print("interstitial dismissed"); }
            public void onInterstitialFailed(ExelBidError error) { print("interstitial failed: " + error); }
            public void onInterstitialClicked() { print("interstitial clicked"); }
        });
        interstitial.load();

        nativeAd = new ExelBidNative(this, "native-example", new OnAdNativeListener() {
            public void onLoaded() {
                // The title is read after show(), so the print reflects whatever show() bound into
                // nativeTitle.
                nativeAd.show();
                print("native loaded, title: " + nativeTitle.getText());
            }
            public void onFailed(ExelBidError error) { print("native failed: " + error); }
            public void onClick() { print("native clicked"); }
            public void onShow() { print("native shown"); }
        });
        // The binder takes the existing root view rather than a layout id, and each asset id names
        // one of the views made above; the rating bar and ad-info ids stay at -1.
        nativeAd.setNativeViewBinder(new NativeViewBinder(nativeView).setTitleId(nativeTitle.getId())
                .setTextId(text.getId()).setCtaId(cta.getId()).setIconId(icon.getId()).setMainId(main.getId()));
        nativeAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Banner and interstitial are released before the activity's own teardown runs.
        banner.destroy();
        interstitial.destroy();
        super.onDestroy();
    }

    /**
     * The view comes back with the type it was passed in with, so a caller can create, register
     * and keep a reference in one expression; generateViewId gives ids that do not clash with
     * resource ids.
     */
    private <T extends View> T addView(LinearLayout parent, T view) {
        view.setId(View.generateViewId());
        parent.addView(view);
        return view;
    }

    /**
     * The "[app]" prefix separates app events from the runner's "[renderer]" lines in the same
     * output.
     */
    private static void print(String event) {
        System.out.println("[app] " + event);
    }
}
