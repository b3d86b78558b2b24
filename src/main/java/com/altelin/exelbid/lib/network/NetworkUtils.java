/*
 * Reports the device's connectivity and performs the HTTP calls for an ApiRequest, turning each
 * response into an HttpResult with status, headers, UTF-8 body and elapsed time. The four verb
 * methods go through an Apache HttpClient. requestUrl does the same over HttpURLConnection and
 * wraps the reply in a BasicHttpResponse, so one extraction routine serves both. Every request
 * path sets 2500 ms timeouts, logs, rethrows failures and shuts down the client's connection
 * manager at the end. Each client therefore serves one request, and RequestTask creates one per
 * task. The user agent is computed once and cached for the process.
 */
package com.altelin.exelbid.lib.network;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.WebView;

import com.altelin.exelbid.lib.utils.ExelLog;
import com.altelin.exelbid.lib.utils.PermissionUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetworkUtils {

    // 네트워크 연결 상태 - 네트워크 없음
    public static final int NETWORK_DISCONNECTED = -100;

    // 네트워크 - 권한 문제
    public static final int NETWORK_PERMISSION = -200;

    // 네트워크 타입 - 3G
    public static final int NETWORK_CONNECTED_3G = 0;

    // 네트워크 타입 - WiFi
    public static final int NETWORK_CONNECTED_WIFI = 1;

    // 네트워크 타입 - 3G, WiFi 제외한 기타
    public static final int NETWORK_CONNECTED_ETC = 2;

    public static final String RESULT_STRING = "data";
    public static final String RESULT_ERRORMESSAGE = "errorMessage";
    public static final String RESULT_ERRORCODE = "errorCode";

    /**
     * Returns one of the constants above, checked in order. A null context gives
     * NETWORK_DISCONNECTED, and a missing ACCESS_NETWORK_STATE grant gives NETWORK_PERMISSION
     * before ConnectivityManager is queried. Otherwise the active network's type decides.
     */
    public static int NetworkStateCheck(Context context) {
        if (context == null) {
            return NETWORK_DISCONNECTED;
        }

        // AccessNetworkState Permission Check
        if (!PermissionUtils.isPermissionGranted(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return NETWORK_PERMISSION;
        }

        ConnectivityManager connectivity_manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active_network_info = connectivity_manager.getActiveNetworkInfo();
        if (active_network_info != null && active_network_info.isConnected()) {
            switch(active_network_info.getType()) {
                // Any mobile connection maps to the 3G code, whatever its generation.
                case ConnectivityManager.TYPE_MOBILE:
                    return NETWORK_CONNECTED_3G;
                case ConnectivityManager.TYPE_WIFI:
                    return NETWORK_CONNECTED_WIFI;
                // Connected networks of any other type, such as Ethernet or Bluetooth, report
                // NETWORK_CONNECTED_ETC.
                default:
                    return NETWORK_CONNECTED_ETC;
            }
        }

        // No active network, or one that is not yet connected, counts as disconnected.
        return NETWORK_DISCONNECTED;
    }

    public static boolean isConnected(Context context) {
        int network = NetworkStateCheck(context);
        // A missing permission also counts as not connected, so RequestTask reports
        // NETWORK_DISCONNECTED before any request goes out.
        return network != NETWORK_DISCONNECTED && network != NETWORK_PERMISSION;
    }

    /**
     * The boolean picks the verb inside the shared helper: true means POST here and GET in getUrl.
     */
    public static HttpResult postUrl(ApiRequest request, HttpClient client) {
        return executePostOrPut(request, true, client);
    }

    public static HttpResult putUrl(ApiRequest request, HttpClient client) {
        return executePostOrPut(request, false, client);
    }

    public static HttpResult getUrl(ApiRequest request, HttpClient client) {
        return executeGetOrDelete(request, true, client);
    }

    public static HttpResult deleteUrl(ApiRequest request, HttpClient client) {
        return executeGetOrDelete(request, false, client);
    }

    @SneakyThrows
    private static HttpResult executeGetOrDelete(ApiRequest request, boolean bIsExeGet, HttpClient httpClient) {
        HttpResult result = new HttpResult();

        long startSystemTime = SystemClock.elapsedRealtime();
        // The timeouts are written into the client's own parameters, so they stay on that client
        // for anything it runs later.
        HttpParams params = httpClient.getParams();
        int timeoutConnection = 2500;
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);

        int timeoutSocket = 2500;
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);

        String domain = request.getUrl();
        String paramsToString = request.getParamsToString();
        String url;
        // Parameters ride in the query string, so a URL D with params a=1 becomes D?a=1, and with
        // no params D is used unchanged. Whatever getParamsToString returns is appended, so the
        // content type decides its form.
        if (TextUtils.isEmpty(paramsToString)) {
            url = domain;
        } else {
            url = domain + "?" + paramsToString;
        }

        HttpRequestBase method = null;

        if (bIsExeGet) {
            method = new HttpGet(url);
        } else {
            method = new HttpDelete(url);
        }

        // Headers must be bound before execute. applyDefaultHeaders has already filled the map by
        // the time RequestTask calls this.
        request.bindHeaderParams(method);

        ExelLog.e("NetworkUtils", "["+ (bIsExeGet ? "GET" : "DELETE") +" req]\n"+url);
        ExelLog.e("NetworkUtils", "[header]"+request.getHeaderToLogString());
        try {
            HttpResponse response = httpClient.execute(method);
            HttpEntity entity = response.getEntity();

            String responseStr = "";
            // A response without an entity leaves the body as an empty string rather than null.
            if(entity != null) {
                responseStr = EntityUtils.toString(entity, "UTF-8");
            }

            Header[] allHeader = response.getAllHeaders();
            // Header names are map keys, so when a name repeats only its last value is kept.
            result.headers = new HashMap<String, String>();
            for (Header header : allHeader) {
                result.headers.put(header.getName(), header.getValue());
            }
            result.statusCode = response.getStatusLine().getStatusCode();
            result.statusMessage = response.getStatusLine().getReasonPhrase();
            result.data = responseStr;
            // Elapsed time runs from method entry, before the timeouts were set, until the body
            // has been fully read.
            result.networkTimeMs = SystemClock.elapsedRealtime() - startSystemTime;

            ExelLog.e("NetworkUtils", "[rsp]\n[StatusCode]" + result.statusCode);
            ExelLog.e("NetworkUtils", "[header]"+result.headers.toString());
            ExelLog.e("NetworkUtils", "[body]"+result.data);
        } catch(Exception e) {
            e.printStackTrace();
            ExelLog.e("NetworkUtils", "[rsp]\n[Error]" + e.getMessage() + "\nurl :" + url +"\n"+e.toString());
            // The exception is rethrown after logging, so the caller never gets a partly filled
            // result.
            throw e;
        } finally {
            // Runs on success and failure alike and closes every connection the client holds.
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * Same flow as executeGetOrDelete, except that the URL carries no query and the parameters
     * travel as the body.
     */
    @SneakyThrows
    private static HttpResult executePostOrPut(ApiRequest request, boolean bIsExePost, HttpClient httpClient) {

        HttpResult result = new HttpResult();
        long startSystemTime = SystemClock.elapsedRealtime();

        String domain = request.getUrl();
        String url;
        HttpParams params = httpClient.getParams();
        int timeoutConnection = 2500;
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);

        int timeoutSocket = 2500;
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);


        HttpEntityEnclosingRequestBase method = null;

        url = domain;
        if(bIsExePost) {
            method = new HttpPost(url);
        } else {
            method = new HttpPut(url);
        }

        request.bindHeaderParams(method);

        // Serialized after the headers are bound. A JSON content type yields a JSON object; any
        // other type yields an encoded form string.
        String paramsToString = request.getParamsToString();

        try {
            ExelLog.e("NetworkUtils", "["+ (bIsExePost ? "POST" : "PUT") +" req]\n"+url);
            ExelLog.e("NetworkUtils", "[header]"+request.getHeaderToLogString());
            ExelLog.e("NetworkUtils", request.getParamsToLogString());

            // The body is encoded with getCharset and labeled with getContentType, so overriding
            // either changes the bytes or the entity's declared type.
            StringEntity entity = new StringEntity(paramsToString, request.getCharset());
            entity.setContentType(request.getContentType());
            method.setEntity(entity);


            HttpResponse response = httpClient.execute(method);
            HttpEntity entityResponse = response.getEntity();

            String responseStr = "";
            if(entityResponse != null) {
                // Decoded as UTF-8, as for GET and DELETE.
                responseStr = EntityUtils.toString(entityResponse, "UTF-8");
            }

            Header[] allHeader = response.getAllHeaders();
            result.headers = new HashMap<String, String>();
            for (Header header : allHeader) {
                result.headers.put(header.getName(), header.getValue());
            }
            result.statusCode = response.getStatusLine().getStatusCode();
            result.statusMessage = response.getStatusLine().getReasonPhrase();
            result.data = responseStr;
            result.networkTimeMs = SystemClock.elapsedRealtime() - startSystemTime;

            ExelLog.e("NetworkUtils", "[rsp]\n[StatusCode]" + result.statusCode + "\n" + responseStr);
        } catch(Exception e) {
            e.printStackTrace();
            ExelLog.e("NetworkUtils", "[rsp]\n[Error]" + e.getMessage() + "\nurl :" + url+"\n"+e.toString());
            throw e;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * Runs the request over HttpURLConnection rather than through the passed client, choosing the
     * verb from getMethod. The client is still shut down in finally.
     */
    @SneakyThrows
    public static HttpResult requestUrl(ApiRequest request, HttpClient httpClient) {
        HttpResult result = new HttpResult();

        long startSystemTime = SystemClock.elapsedRealtime();

        String domain = request.getUrl();
        String url;

        // GET and DELETE carry the params in the URL, as in executeGetOrDelete. Any other method
        // keeps the bare URL, and POST or PUT write the params as the body below.
        if (request.getMethod() == HttpMethod.GET || request.getMethod() == HttpMethod.DELETE) {
        	String paramsToString = request.getParamsToString();
        	if (TextUtils.isEmpty(paramsToString)) {
        		url = domain;
        	} else {
        		url = domain + "?" + paramsToString;
        	}
        } else {
        	url = domain;
        }
        
        HttpURLConnection conn = openConnection(new URL(url));
        request.bindHeaderParams(conn);
        // The verb comes from the method's string form and is set before any output stream is
        // opened.
        conn.setRequestMethod(request.getMethod().toString());

        try {
            ExelLog.e("NetworkUtils", "["+ request.getMethod().toString() +" req]\n"+url);
            ExelLog.e("NetworkUtils", "[header]"+request.getHeaderToLogString());
            ExelLog.e("NetworkUtils", request.getParamsToLogString());


            // setDoOutput must come before getOutputStream, which opens the connection.
            if (request.getMethod() == HttpMethod.POST || request.getMethod() == HttpMethod.PUT) {
                String paramsToString = request.getParamsToString();

                conn.setDoOutput(true);
                conn.addRequestProperty("Content-Type", request.getContentType());

                DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
                // getBytes uses the platform default charset, not getCharset.
                outputStream.write(paramsToString.getBytes());
                outputStream.close();
            }


            ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);
            // getResponseCode returns -1 when the reply is not valid HTTP, and that case is turned
            // into a failure.
            if (conn.getResponseCode() == -1) {
                throw new Exception("Could not retrieve response code from HttpUrlConnection.");
            }

            // Copying status, headers and body into a BasicHttpResponse lets the same extraction
            // code as the HttpClient paths fill the HttpResult.
            StatusLine responseStatus = new BasicStatusLine(protocolVersion, conn.getResponseCode(), conn.getResponseMessage());
            BasicHttpResponse response = new BasicHttpResponse(responseStatus);
            // The status line comes back under a null name. An error status has its body on the
            // error stream, which may be null.
            for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                if (field.getKey() == null) continue;
                for (String value : field.getValue()) {
                    response.addHeader(field.getKey(), value);
                }
            }
            // Code 400 and above reads the error stream, while 399 still reads the input stream.
            InputStream body = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (body != null) {
                response.setEntity(new InputStreamEntity(body));
            }
            HttpEntity entity = response.getEntity();

            String responseStr = "";
            if(entity != null) {
                responseStr = EntityUtils.toString(entity, "UTF-8");
            }

            Header[] allHeader = response.getAllHeaders();
            result.headers = new HashMap<String, String>();
            for (Header header : allHeader) {
                result.headers.put(header.getName(), header.getValue());
            }
            result.statusCode = response.getStatusLine().getStatusCode();
            result.statusMessage = response.getStatusLine().getReasonPhrase();
            result.data = responseStr;
            result.networkTimeMs = SystemClock.elapsedRealtime() - startSystemTime;

            ExelLog.e("NetworkUtils", "[rsp]\n[StatusCode]" + result.statusCode + "\n" + responseStr);
        } catch(Exception e) {
            e.printStackTrace();
            ExelLog.e("NetworkUtils", "[rsp]\n[Error]" + e.getMessage() + "\nurl :" + url+"\n"+e.toString());
            throw e;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * Uses the same 2500 ms connect and read limits as the HttpClient paths, with response caching
     * turned off.
     */
    private static HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        int timeoutMs = 2500;
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        
        return connection;
    }
    
	/**
	 * Filled lazily by getUserAgent. It is volatile so that the unlocked first check sees a
	 * complete write.
	 */
	private static volatile String cachedUserAgent;
	/**
	 * Read once when the class loads, and null if the property is unset.
	 */
	private static final String DEFAULT_USER_AGENT = System.getProperty("http.agent");
	
    /**
     * Double-checked locking: the first caller computes the value under the class lock, and later
     * callers return it without locking. A first call off the main thread caches the http.agent
     * fallback for good, even if later calls come from the main thread. If that fallback is null,
     * nothing sticks and the next call tries again.
     */
    public static @NonNull String getUserAgent(@NonNull Context ctx) {
        if (cachedUserAgent == null) {
            synchronized (NetworkUtils.class) {
                if (cachedUserAgent == null) {
                    // A WebView can only be created on the main thread
                    boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
                    if (mainThread) {
                        try {
                        	// Any failure while building the WebView also falls back to the system
                        	// property.
                        	cachedUserAgent = new WebView(ctx).getSettings().getUserAgentString();
                        } catch (Exception e) {
                            cachedUserAgent = DEFAULT_USER_AGENT;
                        }
                    }
                    else {
                        cachedUserAgent = DEFAULT_USER_AGENT;
                    }
                }
            }
        }
        return cachedUserAgent;
    }
}
