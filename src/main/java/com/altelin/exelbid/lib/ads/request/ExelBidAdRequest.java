/*
 * Turns an HTTP result into an AdResponse in a fixed order. Positions come first, then the no-fill
 * check, then the ad headers and the body by type, then size and refresh. Errors are recorded on
 * the ApiResult, and the partly filled response is still returned.
 */
package com.altelin.exelbid.lib.ads.request;

import android.content.Context;
import android.text.TextUtils;

import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.lib.ads.model.AdData;
import com.altelin.exelbid.lib.ads.model.AdType;
import com.altelin.exelbid.lib.network.ApiResult;
import com.altelin.exelbid.lib.network.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The ad request. The server answers with the ad in the body (HTML, or the native JSON) and its
 * settings in X- headers; an empty body is no fill, which still carries the native positions.
 */
public class ExelBidAdRequest extends AdRequestBuilder {

    public ExelBidAdRequest(Context context, String url) {
        super(context, url);
    }

    @Override
    protected AdResponse parseResponse(ApiResult res) {
        HttpResult http = res.response;
        AdResponse response = new AdResponse();
        AdData adData = new AdData();
        response.mAdData = adData;

        // Positions are read before the empty-body check so that a no-fill answer still carries
        // them; for example "3, 10" becomes fixed {3, 10}.
        String fixed = header(http, "X-Fixed");
        if (!TextUtils.isEmpty(fixed)) {
            String[] positions = fixed.split(",");
            adData.fixed = new int[positions.length];
            for (int i = 0; i < positions.length; i++) {
                // An entry that is not a number throws NumberFormatException, which is not caught
                // here.
                adData.fixed[i] = Integer.parseInt(positions[i].trim());
            }
        }
        Integer repeat = intHeader(http, "X-Repeat");
        if (repeat != null) {
            adData.repeating = repeat;
        }

        // A null or empty body counts as no fill: the error is recorded and the response comes
        // back holding only the positions.
        if (TextUtils.isEmpty(http.data)) {
            res.setError(ExelBidError.NO_FILL.getErrorMessage(), ExelBidError.NO_FILL);
            return response;
        }

        // Example: "html" becomes HTML. A missing header fails at toUpperCase, and an unknown name
        // fails in valueOf.
        adData.adType = AdType.valueOf(header(http, "X-Adtype").toUpperCase());
        adData.creative_orientation = header(http, "X-Orientation");
        adData.clickTrackingUrl = header(http, "X-Clickthrough");
        adData.impressionTrackingUrl = header(http, "X-Imptracker");
        adData.adInfoUrl = header(http, "X-Infourl");
        adData.adInfoImgUrl = header(http, "X-Infoimg");
        // Only STATIC_NATIVE bodies are parsed as JSON and leave response_data null; every other
        // type keeps the body as HTML.
        if (AdType.STATIC_NATIVE.equals(adData.adType)) {
            try {
                adData.customEventData = new JSONObject(http.data);
            } catch (JSONException e) {
                // A JSON failure records BAD_HEADER_DATA and returns before the size and refresh
                // headers are read.
                res.setError(e.getMessage(), ExelBidError.BAD_HEADER_DATA);
                return response;
            }
        } else {
            adData.response_data = http.data;
        }

        response.mWidth = intHeader(http, "X-Width");
        response.mHeight = intHeader(http, "X-Height");
        Integer refreshTime = intHeader(http, "X-Refreshtime");
        if (refreshTime != null) {
            // Seconds become milliseconds: 30 gives 30000.
            response.mRefreshTimeMillis = refreshTime * 1000;
        }
        return response;
    }

    /**
     * Header names are matched without regard to case.
     */
    private static String header(HttpResult http, String name) {
        // A linear scan where the first case-insensitive match wins; null headers give null.
        if (http.headers != null) {
            for (Map.Entry<String, String> header : http.headers.entrySet()) {
                if (name.equalsIgnoreCase(header.getKey())) {
                    return header.getValue();
                }
            }
        }
        return null;
    }

    private static Integer intHeader(HttpResult http, String name) {
        String value = header(http, name);
        // Missing or empty gives null; " 250" is trimmed to 250; a non-numeric value throws
        // NumberFormatException.
        return TextUtils.isEmpty(value) ? null : Integer.valueOf(value.trim());
    }
}
