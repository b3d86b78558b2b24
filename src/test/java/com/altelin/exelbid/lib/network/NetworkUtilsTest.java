/*
 * Sends one ApiRequest through both NetworkUtils.postUrl and NetworkUtils.requestUrl to the server
 * behind stub. It checks that each call returns a body in which the URL-encoded Korean keyword
 * comes back decoded as UTF-8, and that the headers from requestUrl can be read under a name with
 * different casing.
 */
package com.altelin.exelbid.lib.network;

import com.altelin.exelbid.TestSupport;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest extends TestSupport {

    @Test
    public void postAndConnectionCallsReadTheUtf8BodyAndHeaders() throws Exception {
        // The stand-in echoes the keywords in an HTML body that declares no charset.
        ApiRequest<String> request = new ApiRequest<String>(activity,
                stub.url() + "/ad?id=banner-a&keywords=" + URLEncoder.encode("날씨", "UTF-8")) {
            // Parsing is not exercised here; the request only supplies its URL and method.
            protected String parseResponse(ApiResult res) {
                return null;
            }

            public HttpMethod getMethod() {
                return HttpMethod.POST;
            }
        };
        assertTrue(NetworkUtils.postUrl(request, new DefaultHttpClient()).data.contains("keywords 날씨"));

        HttpResult result = NetworkUtils.requestUrl(request, new DefaultHttpClient());
        assertTrue(result.data, result.data.contains("keywords 날씨"));
        // The server sends X-Width; looking it up as X-width expects header names to be matched
        // regardless of case.
        assertEquals("320", result.headers.get("X-width"));
    }
}
