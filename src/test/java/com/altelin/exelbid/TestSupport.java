/*
 * Base class for the SDK tests. Before each test it grants the SDK's permissions, marks the device
 * online over Wi-Fi, starts a new ad server, points the SDK at it through the exelbid.ad.url
 * property and builds a plain Activity. events collects the listener callbacks of a single test.
 * await and assertAdRequestsAfter run the main looper so posted work and delayed refreshes happen,
 * and count reads the server's request log.
 */
package com.altelin.exelbid;

import adserver.AdServerStub;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.altelin.exelbid.common.NativeViewBinder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each test gets a new ad server stand-in and an app Activity, and records its listener events;
 * the helpers wait on what the SDK does in the background.
 */
public abstract class TestSupport {
    protected AdServerStub stub;
    protected Activity activity;
    /**
     * JUnit creates a new instance for each test method, so every test starts with an empty list.
     */
    protected final List<String> events = new ArrayList<>();

    @Before
    public void startStandIn() throws Exception {
        stub = startStub();
        // setup runs create, start and resume, so views can be attached to the activity right
        // away.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopStandIn() {
        stub.stop();
    }

    /** The device online with the SDK's permissions granted, and the SDK pointed at a new stand-in. */
    public static AdServerStub startStub() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants internet and network-state access on the shadow application before any ad is
        // loaded.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Reports an active, connected Wi-Fi network, so a connectivity check sees the device as
        // online.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AdServerStub stub = new AdServerStub(0);
        stub.start();
        // getAdUrl reads this property on every call, so each test's requests go to that test's
        // own server.
        System.setProperty("exelbid.ad.url", stub.url() + "/ad");
        return stub;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Each pass runs queued main-looper work, then sleeps briefly so background network
        // threads can make progress.
        while (!condition.getAsBoolean()) {
            // The deadline is checked only while the condition is false, so a condition that
            // already holds never fails, even past the deadline.
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Lets the given time pass, then checks that no ad request beyond the expected count went out. */
    public void assertAdRequestsAfter(Duration time, long expected) throws InterruptedException {
        // Moves looper time forward, firing any refresh scheduled within it; the short sleep then
        // gives a request it started time to reach the server.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        Thread.sleep(300);
        assertEquals(expected, count(stub, "/ad?"));
    }

    /** A binder for every asset view of the test layout native_ad, around the given root. */
    public static NativeViewBinder binder(View root) {
        return ids(new NativeViewBinder(root));
    }

    /**
     * Sets the ids on an existing binder, so it also serves binders built from a layout resource,
     * as the adapter tests use.
     */
    public static NativeViewBinder ids(NativeViewBinder binder) {
        return binder.setTitleId(R.id.title).setTextId(R.id.text).setCtaId(R.id.cta).setIconId(R.id.icon)
                .setMainId(R.id.main).setRatingBarId(R.id.rating).setAdInfoId(R.id.info);
    }

    /** The requests the stand-in received whose path and query start with the prefix. */
    public static long count(AdServerStub stub, String prefix) {
        synchronized (stub.requests) {
            return stub.requests.stream().filter(r -> r.startsWith(prefix)).count();
        }
    }
}
