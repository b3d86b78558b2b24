/*
 * Describes one HTTP call as a URL plus header and parameter maps, and runs it through a
 * RequestTask that calls back into these methods. Subclasses supply parseResponse and may override
 * the method, content type and charset. The content type decides whether the parameters become a
 * JSON body or a query string. Each execute starts a fresh task on a background thread, cancelling
 * one that is still running. That task applies the default headers, binds them, serializes the
 * parameters and hands a 2xx result to parseResponse.
 */
package com.altelin.exelbid.lib.network;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.net.URLConnection;
import java.util.HashMap;

import org.apache.http.HttpRequest;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest<T> {
    protected Context context;
    private String url;
    private RequestTask<T> requestTask;
    /**
     * Both maps keep one value per key, so a repeated key replaces the earlier value, and
     * iteration order is not fixed.
     */
    private HashMap<String, String> headers = new HashMap<>();
    private HashMap<String, String> params = new HashMap<>();

    public ApiRequest(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Called on the task's worker thread, and only for a 2xx status. The value it returns becomes
     * ApiResult.data for the listener.
     */
    protected abstract T parseResponse(ApiResult res);

    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    public Context getContext() {
        return context;
    }

    public final HashMap<String, String> getHeader() {
        return headers;
    }

    public String getContentType() {
        return "text/plain";
    }

    public String getCharset() {
        return "UTF-8";
    }

    public HashMap<String, String> getParams() {
         return params;
    }

    /**
     * RequestTask calls this before each request, so it overwrites any Content-Type or User-Agent
     * set through addHeaderParam. It runs on the worker thread, where getUserAgent falls back to
     * the http.agent property unless a main-thread call cached a WebView agent first.
     */
    protected void applyDefaultHeaders() {
        headers.put("Content-Type", getContentType());
        headers.put("User-Agent", NetworkUtils.getUserAgent(getContext()));
    }

    /**
     * A task still pending or running is cancelled first, so under AsyncTask rules its listener
     * gets no onPostExecute delivery. From Honeycomb on, the pool executor lets several requests
     * run in parallel rather than one after another.
     */
    public final void execute(RequestTask.ResultListener<T> l) {
        if (requestTask != null && requestTask.getStatus() != AsyncTask.Status.FINISHED) {
            cancel();
            requestTask = null;
        }

        requestTask = new RequestTask<T>(this);
        requestTask.setOnRequestListener(l);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            requestTask.execute();
    }

    public void cancel() {
        if (requestTask != null) requestTask.cancel(true);
    }

    public boolean isCanceled() {
        // A request that was never executed counts as cancelled.
        if (requestTask == null) return true;
        return requestTask.isCancelled();
    }

    public String getParamsToString() {
        // The match is exact, so a content type such as application/json with a charset suffix
        // falls to the query-string branch.
        if ("application/json".equals(getContentType())) {
            return buildJsonBody();
        } else {
            return buildQueryString(true);
        }
    }

    public String getParamsToLogString() {
        // Same as getParamsToString, but leaves the query string unencoded for readable logs.
        if ("application/json".equals(getContentType())) {
            return buildJsonBody();
        } else {
            return buildQueryString(false);
        }
    }

    public String getHeaderToLogString() {
        return getHeader().toString();
    }

    /**
     * A header the request rejects is logged and skipped, so the remaining headers still get
     * bound.
     */
    public void bindHeaderParams(HttpRequest request) {
        for (String headerKey : getHeader().keySet()) {
            String value =getHeader().get(headerKey);
            try {
                request.addHeader(headerKey, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void bindHeaderParams(URLConnection connection) {
        for (String headerKey : getHeader().keySet()) {
            String value =getHeader().get(headerKey);
            try {
                connection.addRequestProperty(headerKey, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected String buildJsonBody() {
        JSONObject json = new JSONObject();
        for (String key : getParams().keySet()) {
            String value =getParams().get(key);
            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json.toString();
    }

    /**
     * Pairs are joined with '&' in map order. With a=1 and b="x y" and encoding on, the result is
     * a=1&b=x%20y or b=x%20y&a=1. With no params the result is an empty string.
     */
    protected String buildQueryString(boolean needUrlEncode) {
        String str = "";
        for (String key : getParams().keySet()) {
            String value = getParams().get(key);

            if (!TextUtils.isEmpty(str)) str += "&";

            if (needUrlEncode) {
                str += Uri.encode(key, getCharset()) + "=" + Uri.encode(value, getCharset());
            } else {
                str += key + "=" + value;
            }
        }

        return str;
    }

    /**
     * Empty or null values are dropped, so such a call leaves any earlier value for the key in
     * place.
     */
    public void addHeaderParam(String key, String value) {
        if (TextUtils.isEmpty(value)) return;
        headers.put(key, value);
    }

    /**
     * Same rule as addHeaderParam: an empty or null value is ignored and a repeated key
     * overwrites.
     */
    public void addParam(String key, String value) {
        if (TextUtils.isEmpty(value)) return;
        params.put(key, value);
    }
}
