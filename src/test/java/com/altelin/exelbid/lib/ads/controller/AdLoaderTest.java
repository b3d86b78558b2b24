/*
 * Drives AdLoader under Robolectric against the HTTP server that stub points at, and checks what
 * the loader requests and what it reports to its listener. Each test builds a loader through the
 * helpers below. Their listener appends either the AdData or the ExelBidError to results in
 * arrival order, and the test waits with await until enough results have come. Some tests skip the
 * network, call onAdResponse and onAdFailed directly, then step the main looper to watch refreshes
 * or view layout. The location switch on ExelBid is turned back on after every test.
 */
package com.altelin.exelbid.lib.ads.controller;

import android.app.Application;
import android.location.Location;
import android.view.View;

import com.altelin.exelbid.ExelBid;
import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.lib.ads.model.AdData;
import com.altelin.exelbid.lib.ads.request.AdResponse;
import com.altelin.exelbid.lib.ads.view.AdView;
import com.altelin.exelbid.lib.network.ApiResult;

import com.altelin.exelbid.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest extends TestSupport {
    private final List<Object> results = new ArrayList<>();
    /**
     * Runs after each failure has been recorded, so a test can react to it; by default it does
     * nothing.
     */
    private Runnable afterFailure = () -> { };

    /**
     * setLocationDisable is a static call on ExelBid, so a test that turns location off would
     * otherwise leave it off for the tests that follow.
     */
    @After
    public void enableLocation() {
        ExelBid.setLocationDisable(false);
    }

    private AdLoader loader(String unitId) {
        return loader(unitId, null);
    }

    private AdLoader loader(String unitId, AdView view) {
        AdLoader loader = new AdLoader(RuntimeEnvironment.getApplication(), view, new AdLoader.AdLoadListener() {
            @Override
            public void loadAdSuccess(AdData data) {
                results.add(data);
            }

            @Override
            public void loadAdFailed(ExelBidError errorCode, AdData data) {
                results.add(errorCode);
                // The error is added before the hook runs, so a hook that reads results.size()
                // already counts this failure.
                afterFailure.run();
            }
        });
        loader.setAdUnitId(unitId);
        return loader;
    }

    @Test
    public void nativeLoadBringsTheStandInsAdWithKeyAndLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ExelBid.setAppKey(app, "key-42"));
        Location location = new Location("gps");
        location.setLatitude(37.5);
        location.setLongitude(127.0);
        AdLoader loader = loader("native-a");
        loader.setLocation(location);
        loader.loadAd();
        await(() -> !results.isEmpty());

        AdData data = (AdData) results.get(0);
        // Only the first 20 characters, "Native ad native-a #", are compared, because the served
        // title ends with the request number, which varies from run to run.
        assertEquals("Native ad native-a #", data.customEventData.getString("title").substring(0, 20));
        // Position 2 and repeat 5 are the X-Fixed and X-Repeat values the server sends for native
        // units.
        assertArrayEquals(new int[] {2}, data.fixed);
        assertEquals(5, data.repeating);
        String request = stub.requests.get(0);
        // The whole request is passed as the message, so a failed check shows the full query.
        assertTrue(request, request.contains("app_key=key-42") && request.contains("lat=37.5") && request.contains("lon=127.0"));
    }

    @Test
    public void disabledLocationIsNotSent() throws Exception {
        ExelBid.setLocationDisable(true);
        AdLoader loader = loader("native-a");
        loader.setLocation(new Location("gps"));
        loader.loadAd();
        await(() -> !results.isEmpty());
        // A location is set, yet no lat parameter may appear once location is disabled.
        assertFalse(stub.requests.get(0).contains("lat="));
    }

    @Test
    public void unknownUnitIsNoFill() throws Exception {
        // The first word "nobody" is not one the server knows, so it answers 204, which must reach
        // the listener as NO_FILL.
        loader("nobody").loadAd();
        await(() -> !results.isEmpty());
        assertEquals(ExelBidError.NO_FILL, results.get(0));
    }

    private static AdResponse response(Integer refreshTimeMillis) {
        AdResponse response = new AdResponse();
        response.mAdData = new AdData();
        response.mRefreshTimeMillis = refreshTimeMillis;
        return response;
    }

    @Test
    public void listenerCanRetryAFailedLoad() throws Exception {
        AdLoader loader = loader("nobody");
        afterFailure = () -> {
            // Retries only on the first failure. The retry fails too and makes results.size() 2,
            // so the guard prevents an endless retry loop.
            if (results.size() == 1) loader.loadAd();
        };
        loader.loadAd();
        await(() -> results.size() == 2);
        // Two /ad requests show that the retry started from inside the listener really went out.
        assertEquals(2, count(stub, "/ad?"));
    }

    @Test
    public void failuresKeepRefreshingWithBackoff() throws Exception {
        AdLoader loader = loader("nobody");
        loader.onAdResponse(response(1000));
        ApiResult<AdResponse> failure = new ApiResult<>();
        failure.error = ExelBidError.NETWORK_RESPONSE;
        loader.onAdFailed(failure);

        // The raised count (1.5^2, truncated to 2) holds across the no fill that the refresh brings.
        for (int requests = 1; requests <= 2; requests++) {
            // With a 1000 ms refresh raised by the factor in the comment above, the next request
            // is due at 2000 ms. At 1999 ms the count must still equal the earlier requests - 1.
            assertAdRequestsAfter(Duration.ofMillis(1999), requests - 1);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
            // The direct onAdResponse and onAdFailed calls already account for two results, and
            // each refresh adds one no fill, so the test expects 3 and then 4.
            int expected = requests + 2;
            await(() -> results.size() == expected);
        }
    }

    @Test
    public void infoIconIsPlacedWithoutAServerSize() {
        AdView view = new AdView(activity, null);
        AdLoader loader = loader("banner-a", view);
        AdResponse response = response(null);
        response.mAdData.adInfoUrl = stub.url() + "/info";
        loader.onAdResponse(response);
        loader.setAdContentView(new View(activity));
        ShadowLooper.idleMainLooper();
        // Two children are expected: the content view and the info icon, placed even though the
        // response carries no width or height.
        assertEquals(2, view.getChildCount());
    }
}
