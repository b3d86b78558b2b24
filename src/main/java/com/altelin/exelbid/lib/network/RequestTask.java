/*
 * Runs one ApiRequest as an AsyncTask. The worker thread checks connectivity and cancellation,
 * sends the request through NetworkUtils with the task's own DefaultHttpClient, and turns the
 * status into an ApiResult, parsing only 2xx bodies. The main thread then hands that result to the
 * listener, as data through onResult or in full through onFailed. Cancelling the task shuts down
 * the client's connections.
 */
package com.altelin.exelbid.lib.network;

import android.os.AsyncTask;

import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.lib.utils.ExelLog;

import org.apache.http.impl.client.DefaultHttpClient;

public class RequestTask<T> extends AsyncTask<Void, ApiResult<T>, ApiResult<T>> {

    private ApiRequest<T> request;
    private ResultListener<T> listener;

    private DefaultHttpClient httpClient = new DefaultHttpClient();

    public RequestTask(ApiRequest<T> req) {
        request = req;
    }

    /**
     * Passes the first progress value's data to onResult. This path never calls onFailed.
     */
    protected void deliverProgress(ApiResult<T>...t) {
        if (t != null && t.length > 0 ) {
            if (listener != null) {
                listener.onResult(t[0].getResultData());
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (httpClient != null) {
            try {
                // Closes the client's connections when the task is cancelled, even though
                // doInBackground may still be using them.
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected ApiResult<T> doRequest(Void...params) {
        // Default headers go in first, so bindHeaderParams sees Content-Type and User-Agent.
        request.applyDefaultHeaders();
        ApiResult<T> result = new ApiResult<>();

        try {
            result = performRequest(result);
            ExelLog.e("ZAsync", "네트워크 결과 받음");

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            result.exception(e);
            return result;
        }
    }

    private ApiResult<T> performRequest(ApiResult<T> result) {
        // Connectivity is checked before cancellation, so a task that is offline and cancelled
        // reports NETWORK_DISCONNECTED.
        if (!NetworkUtils.isConnected(request.getContext())) {
            result.error = ExelBidError.NETWORK_DISCONNECTED;
            return result;
        }

        try {
            if (isCancelled()) {
                result.error = ExelBidError.CANCEL;
                return result;
            }
            if (request.getMethod() == HttpMethod.POST) {
                result.response = NetworkUtils.postUrl(this.request, this.httpClient);
            } else if (request.getMethod() == HttpMethod.GET) {
                result.response = NetworkUtils.getUrl(this.request, this.httpClient);
            } else if (request.getMethod() == HttpMethod.PUT) {
                result.response = NetworkUtils.putUrl(this.request, this.httpClient);
            } else if (request.getMethod() == HttpMethod.DELETE) {
                result.response = NetworkUtils.deleteUrl(this.request, this.httpClient);
            }

            // Only 200 through 299 reach parseResponse: 204 is parsed, while 302 or 404 give
            // NETWORK_RESPONSE. A method other than the four leaves the default status 0, which
            // also fails here.
            if (result.response.statusCode < 200 || result.response.statusCode > 299) {
                result.error = ExelBidError.NETWORK_RESPONSE;
            } else {
                result.error = ExelBidError.NONE;
                result.data = request.parseResponse(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.exception(e);
        }
        return result;
    }

    /**
     * Runs on the main thread from onPostExecute, which AsyncTask skips once the task is
     * cancelled.
     */
    protected void deliverResult(ApiResult<T> result) {
        if (listener != null) {
            if (!result.isOK()) {
                listener.onFailed(result);
            } else {
                listener.onResult(result.getResultData());
            }
        }
    }


    public void setOnRequestListener(ResultListener<T> l) {
        listener = l;
    }

    @Override
    protected void onProgressUpdate(ApiResult<T>... values) {
        deliverProgress(values);
    }

    @Override
    protected void onPostExecute(ApiResult<T> tApiResult) {
        deliverResult(tApiResult);
    }

    @Override
    protected ApiResult<T> doInBackground(Void... voids) {
        return doRequest(voids);
    }

    public interface ResultListener<T> {
        void onResult(T result);

        /**
         * Receives the whole ApiResult, so callers can read the error code, message and raw
         * response.
         */
        void onFailed(ApiResult result);
    }
}
