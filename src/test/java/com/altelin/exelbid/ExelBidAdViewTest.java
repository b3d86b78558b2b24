/*
 * Drives the banner view against a local ad server. Loading places a WebView creative and an info
 * icon inside the view's first child, and a click opens a tracking URL and notifies the listener.
 * A looper timer then reloads the ad. Hidden, disabled or destroyed banners stop sending ad
 * requests, and an unknown unit reports NO_FILL. Tests build the banner through banner(), which
 * records listener callbacks into events, then rely on await and the looper helpers from
 * TestSupport.
 */
package com.altelin.exelbid;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.common.OnBannerAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExelBidAdViewTest extends TestSupport {

    /**
     * Attaches the banner to the activity and sets keywords and a year of birth, which the
     * creative HTML is expected to echo back, as checked below.
     */
    private ExelBidAdView banner(String unitId) {
        ExelBidAdView view = new ExelBidAdView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(view);
        view.setAdUnitId(unitId);
        view.addKeyword("section", "sports");
        view.setYob("1990");
        view.setAdListener(new OnBannerAdListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdFailed(ExelBidError error) { events.add("failed " + error); }
            public void onAdClicked() { events.add("clicked"); }
        });
        return view;
    }

    private WebView creative(ExelBidAdView view) {
        // The creative sits as the first child of the banner's own first child; every assertion on
        // the creative depends on that nesting.
        return (WebView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
    }

    private void idle(int seconds) {
        // Advances the main looper's clock without real waiting, which runs any delayed refresh
        // posted within that time.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void bannerShowsTheCreativeRoutesClicksAndRefreshes() throws Exception {
        ExelBidAdView view = banner("banner-main");
        view.loadAd();
        // Two children means both the creative WebView and the info icon are in place.
        await(() -> events.contains("loaded") && ((ViewGroup) view.getChildAt(0)).getChildCount() == 2);

        WebView web = creative(view);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("banner ad for banner-main") && html.contains("section:sports,yob:1990"));
        // Without full-webview mode, the creative keeps a fixed 320 by 50 size.
        assertEquals(320, web.getLayoutParams().width);
        assertEquals(50, web.getLayoutParams().height);
        assertTrue(((ViewGroup) view.getChildAt(0)).getChildAt(1) instanceof ImageView);

        // Simulates the creative navigating. The SDK must wrap the target, URL-encoded, in the
        // server's click URL and start a viewer for it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.test/page");
        Intent click = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(stub.url() + "/click?unit=banner-main&url=" + URLEncoder.encode("http://example.test/page", "UTF-8"),
                click.getDataString());
        assertTrue(events.contains("clicked"));

        // Thirty seconds of looper time must trigger exactly one refresh, so a second ad request
        // arrives and a new WebView replaces the old one.
        idle(30);
        await(() -> count(stub, "/ad?") == 2 && events.lastIndexOf("loaded") > 0);
        assertNotSame(web, creative(view));
    }

    @Test
    public void hiddenOrDisabledBannerDoesNotRefresh() throws Exception {
        ExelBidAdView view = banner("banner-main");
        // Full-webview mode makes the creative match the parent's width instead of using the fixed
        // banner width.
        view.setFullWebview(true);
        view.loadAd();
        await(() -> events.contains("loaded") && ((ViewGroup) view.getChildAt(0)).getChildCount() > 0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, creative(view).getLayoutParams().width);

        view.setVisibility(View.GONE);
        // While the banner is GONE, a full minute of looper time sends no request beyond the first
        // load.
        assertAdRequestsAfter(Duration.ofSeconds(60), 1);

        view.setVisibility(View.VISIBLE);
        idle(30);
        await(() -> count(stub, "/ad?") == 2);

        // After refresh is disabled, two minutes pass and the count stays at the two requests
        // already made.
        view.setAutoreflashDisable();
        assertAdRequestsAfter(Duration.ofSeconds(120), 2);
    }

    @Test
    public void destroyedBannerStops() throws Exception {
        // Built without an attribute set or a listener, so only the creative's presence shows the
        // load finished.
        ExelBidAdView view = new ExelBidAdView(activity);
        view.setAdUnitId("banner-main");
        view.loadAd();
        await(() -> ((ViewGroup) view.getChildAt(0)).getChildCount() > 0);
        view.destroy();
        assertAdRequestsAfter(Duration.ofSeconds(120), 1);
    }

    @Test
    public void unknownUnitIsNoFill() throws Exception {
        banner("unknown").loadAd();
        await(() -> !events.isEmpty());
        // The failure is recorded through the error's string form, so the event text ends in
        // NO_FILL.
        assertEquals("failed NO_FILL", events.get(0));
    }
}
