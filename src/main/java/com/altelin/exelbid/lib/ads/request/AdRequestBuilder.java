/*
 * Collects ad request parameters into the ApiRequest parameter map through builder methods, and
 * leaves response parsing to subclasses. Keywords are kept in their own map and re-serialised into
 * the single "keywords" parameter on every addition.
 */
package com.altelin.exelbid.lib.ads.request;

import android.content.Context;
import android.location.Location;

import com.altelin.exelbid.ExelBidUtils;
import com.altelin.exelbid.lib.network.ApiRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The ad request's parameters: unit id and app key, location, keywords ("key:value,..."), test
 * mode and COPPA.
 */
public abstract class AdRequestBuilder extends ApiRequest<AdResponse> {
    /**
     * A LinkedHashMap keeps the order in which keys were first added; re-adding a key replaces its
     * value in place.
     */
    private LinkedHashMap<String, String> keywords = new LinkedHashMap<>();

    public AdRequestBuilder(Context context, String url) {
        super(context, url);
    }

    public AdRequestBuilder withAdUnitId(String adUnitId) {
        addParam("id", adUnitId);
        // The app key is read at the moment of this call, so a key set later reaches the request
        // only if withAdUnitId is called again.
        addParam("app_key", ExelBidUtils.getAppKey());
        return this;
    }

    /**
     * No location is sent while ExelBid.setLocationDisable(true) is in force.
     */
    public AdRequestBuilder withLocation(Location location) {
        // lat and lon are removed first, so a null location or a disabled switch clears earlier
        // coordinates rather than leaving them in place.
        getParams().remove("lat");
        getParams().remove("lon");
        if (location != null && !ExelBidUtils.isLocationDisable()) {
            addParam("lat", String.valueOf(location.getLatitude()));
            addParam("lon", String.valueOf(location.getLongitude()));
        }
        return this;
    }

    public void addKeyword(String key, String value) {
        keywords.put(key, value);
        // Example: adding screen:home and then gender:m gives "screen:home,gender:m"; adding
        // screen:work afterwards gives "screen:work,gender:m".
        String str = "";
        for (Map.Entry<String, String> keyword : keywords.entrySet()) {
            if (!str.isEmpty()) str += ",";
            str += keyword.getKey() + ":" + keyword.getValue();
        }
        addParam("keywords", str);
    }

    public void setKeywordGender(boolean male) {
        addKeyword("gender", male ? "m" : "f");
    }

    public void setKeywordYob(String yob) {
        addKeyword("yob", yob);
    }

    public void setTestMode(boolean testMode) {
        addParam("test", testMode ? "1" : "0");
    }

    public void setCoppa(boolean coppa) {
        addParam("coppa", coppa ? "1" : "0");
    }
}
