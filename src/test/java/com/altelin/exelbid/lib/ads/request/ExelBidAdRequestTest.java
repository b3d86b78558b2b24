/*
 * Feeds hand-built HTTP answers to ExelBidAdRequest.parseResponse and checks the AdResponse and
 * error it yields. It then checks how the targeting setters turn into request parameters. The
 * helper answer imitates a 200 reply with the given body and header pairs and stores the parse
 * result in data. parseResponse may also set the error on that same ApiResult.
 */
package com.altelin.exelbid.lib.ads.request;

import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.lib.ads.model.AdType;
import com.altelin.exelbid.lib.network.ApiResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ExelBidAdRequestTest {
    private final ExelBidAdRequest request = new ExelBidAdRequest(RuntimeEnvironment.getApplication(), "http://127.0.0.1/ad");

    /**
     * Headers come as name/value pairs; an odd count throws ArrayIndexOutOfBoundsException when
     * headers[i + 1] is read.
     */
    private ApiResult<AdResponse> answer(String body, String... headers) {
        ApiResult<AdResponse> result = new ApiResult<>();
        result.response.statusCode = 200;
        result.response.data = body;
        result.response.headers = new HashMap<>();
        for (int i = 0; i < headers.length; i += 2) {
            result.response.headers.put(headers[i], headers[i + 1]);
        }
        // parseResponse reads the ApiResult it is handed, so the status, body and headers must be
        // filled in before this call.
        result.data = request.parseResponse(result);
        return result;
    }

    @Test
    public void htmlAnswerKeepsItsSettings() {
        // Header names are written in mixed case into a plain HashMap, so the parser must find
        // them regardless of case.
        ApiResult<AdResponse> result = answer("<html>ad</html>", "x-adtype", "html", "X-Width", "320", "X-HEIGHT", "50",
                "X-Refreshtime", "30", "X-Clickthrough", "http://t/click?url=", "X-Infourl", "http://t/info", "X-Orientation", "l");
        assertTrue(result.isOK());
        assertEquals(AdType.HTML, result.data.mAdData.adType);
        assertEquals("<html>ad</html>", result.data.mAdData.response_data);
        assertEquals(Integer.valueOf(320), result.data.mWidth);
        assertEquals(Integer.valueOf(50), result.data.mHeight);
        // X-Refreshtime is given in seconds, so 30 becomes 30000 ms.
        assertEquals(Integer.valueOf(30000), result.data.mRefreshTimeMillis);
        assertEquals("http://t/click?url=", result.data.mAdData.clickTrackingUrl);
        assertEquals("http://t/info", result.data.mAdData.adInfoUrl);
        assertEquals("l", result.data.mAdData.creative_orientation);
        // Without X-Fixed and X-Repeat, fixed stays null and repeating is -1.
        assertNull(result.data.mAdData.fixed);
        assertEquals(-1, result.data.mAdData.repeating);
    }

    @Test
    public void nativeAnswerIsParsedOrRefused() throws Exception {
        ApiResult<AdResponse> result = answer("{\"title\":\"T\"}", "X-Adtype", "static_native");
        assertTrue(result.isOK());
        assertEquals("T", result.data.mAdData.customEventData.getString("title"));
        // Without an X-Refreshtime header the refresh stays null rather than zero.
        assertNull(result.data.mRefreshTimeMillis);

        // A body cut off in the middle of the object fails JSON parsing and is reported as
        // BAD_HEADER_DATA.
        assertEquals(ExelBidError.BAD_HEADER_DATA, answer("{\"title\":", "X-Adtype", "static_native").error);
    }

    @Test
    public void emptyAnswerIsNoFillWithPositions() {
        // An empty body means no fill, yet the positions are still parsed, and the space after the
        // comma in "1, 3" is accepted.
        ApiResult<AdResponse> result = answer("", "X-Fixed", "1, 3", "X-Repeat", "4");
        assertEquals(ExelBidError.NO_FILL, result.error);
        assertArrayEquals(new int[] {1, 3}, result.data.mAdData.fixed);
        assertEquals(4, result.data.mAdData.repeating);
    }

    @Test
    public void targetingBecomesRequestParameters() {
        request.withAdUnitId("unit-1");
        request.addKeyword("a", "b");
        request.setKeywordGender(true);
        request.setKeywordYob("1990");
        request.setTestMode(false);
        request.setCoppa(true);
        Map<String, String> params = request.getParams();
        assertEquals("unit-1", params.get("id"));
        // Keywords are joined as key:value pairs in the order they were added here, and a true
        // gender becomes m.
        assertEquals("a:b,gender:m,yob:1990", params.get("keywords"));
        // Booleans become "1" and "0".
        assertEquals("0", params.get("test"));
        assertEquals("1", params.get("coppa"));
    }
}
