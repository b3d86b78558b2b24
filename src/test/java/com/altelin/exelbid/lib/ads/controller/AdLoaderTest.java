package com.altelin.exelbid.lib.ads.controller;

import android.app.Application;
import android.location.Location;

import com.altelin.exelbid.ExelBid;
import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.lib.ads.model.AdData;

import com.altelin.exelbid.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest extends TestSupport {
    private final List<Object> results = new ArrayList<>();

    @After
    public void enableLocation() {
        ExelBid.setLocationDisable(false);
    }

    private AdLoader loader(String unitId) {
        AdLoader loader = new AdLoader(RuntimeEnvironment.getApplication(), null, new AdLoader.AdLoadListener() {
            @Override
            public void loadAdSuccess(AdData data) {
                results.add(data);
            }

            @Override
            public void loadAdFailed(ExelBidError errorCode, AdData data) {
                results.add(errorCode);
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
        assertEquals("Native ad native-a #", data.customEventData.getString("title").substring(0, 20));
        assertArrayEquals(new int[] {2}, data.fixed);
        assertEquals(5, data.repeating);
        String request = stub.requests.get(0);
        assertTrue(request, request.contains("app_key=key-42") && request.contains("lat=37.5") && request.contains("lon=127.0"));
    }

    @Test
    public void disabledLocationIsNotSent() throws Exception {
        ExelBid.setLocationDisable(true);
        AdLoader loader = loader("native-a");
        loader.setLocation(new Location("gps"));
        loader.loadAd();
        await(() -> !results.isEmpty());
        assertFalse(stub.requests.get(0).contains("lat="));
    }

    @Test
    public void unknownUnitIsNoFill() throws Exception {
        loader("nobody").loadAd();
        await(() -> !results.isEmpty());
        assertEquals(ExelBidError.NO_FILL, results.get(0));
    }
}
