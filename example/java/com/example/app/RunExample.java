/*
 * Runs the example app as a plain program: main hands one JUnit class to JUnitCore and exits with
 * 0 on success or 1 on failure. The test starts the server first, builds the activity, and waits
 * until three things are present: banner content, a started-activity intent, and at least one
 * request whose path contains "/nimp?". It then drives clicks and page events by hand through
 * Robolectric shadows. The interstitial activity is built from the intent the app tried to start.
 * Teardown closes the interstitial first, then the app, then the server.
 */
package com.example.app;

import adserver.AdServerStub;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.altelin.exelbid.ExelBidInterstitialActivity;
import com.altelin.exelbid.TestSupport;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs ExampleActivity under Robolectric, the Android host here, against the ad server stand-in.
 * It stands in for the system, which opens the activities the app starts, and for the renderer,
 * which reports a page finished and a tap; what the app hears it prints itself.
 */
public class RunExample {

    public static void main(String[] args) {
        // JUnitCore reports failures instead of throwing, so each trace is printed here and the
        // exit code carries the outcome.
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() throws Exception {
            // The stub is started before the activity, because onCreate already issues the ad
            // loads.
            AdServerStub stub = TestSupport.startStub();
            ActivityController<ExampleActivity> app = Robolectric.buildActivity(ExampleActivity.class).setup();
            // The content frame's child 0 is ExampleActivity's vertical LinearLayout.
            ViewGroup screenView = (ViewGroup) ((ViewGroup) app.get().findViewById(android.R.id.content)).getChildAt(0);
            ViewGroup banner = (ViewGroup) ((ViewGroup) screenView.getChildAt(0)).getChildAt(0);
            // All three conditions are awaited together because the loads run independently and
            // can finish in any order; the intent exists only once the interstitial's loaded
            // callback has called show().
            TestSupport.await(() -> banner.getChildCount() > 0
                    && shadowOf(app.get()).peekNextStartedActivity() != null && TestSupport.count(stub, "/nimp?") > 0);
            WebView bannerWeb = (WebView) banner.getChildAt(0);
            System.out.println("[renderer] banner HTML: " + shadowOf(bannerWeb).getLastLoadDataWithBaseURL().data);
            // This consumes the intent peeked at above; it carries the "data" and "Identifier"
            // extras.
            Intent intent = shadowOf(app.get()).getNextStartedActivity();
            // Calling the client's shouldOverrideUrlLoading by hand plays the renderer's part when
            // a link in the banner creative is followed.
            shadowOf(bannerWeb).getWebViewClient().shouldOverrideUrlLoading(bannerWeb, stub.url() + "/landing");
            // Child 1 of the screen is the native ad container.
            screenView.getChildAt(1).performClick();

            // The activity is built from the captured intent so that its controller sees the same
            // extras show() put in.
            ActivityController<ExelBidInterstitialActivity> screen = Robolectric.buildActivity(ExelBidInterstitialActivity.class, intent).setup();
            ViewGroup layout = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child instanceof WebView) {
                    System.out.println("[renderer] interstitial HTML: " + shadowOf((WebView) child).getLastLoadDataWithBaseURL().data);
                    // onPageFinished is fired by hand, because Robolectric's WebView does not
                    // render the page itself.
                    shadowOf((WebView) child).getWebViewClient().onPageFinished((WebView) child, "about:blank");
                }
            }
            // LocalBroadcastManager delivers on the main looper, so idling it lets posted
            // broadcasts reach their receivers before the buttons are clicked.
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < layout.getChildCount(); i++) {
                // Every Button in the interstitial layout is clicked, the close button among them.
                if (layout.getChildAt(i) instanceof Button) layout.getChildAt(i).performClick();
            }
            // The interstitial is torn down and the looper idled before the app is destroyed, so
            // whatever it posts on the way out can still reach receivers the app holds.
            screen.pause().stop().destroy();
            ShadowLooper.idleMainLooper();
            app.pause().stop().destroy();
            stub.stop();
        }
    }
}
