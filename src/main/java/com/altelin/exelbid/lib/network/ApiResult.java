/*
 * Carries a request's outcome: an error code, the raw HttpResult and the parsed data. The error
 * code starts as NONE, so isOK holds until setError or exception changes it.
 */
package com.altelin.exelbid.lib.network;

import com.altelin.exelbid.common.ExelBidError;

public class ApiResult<T> {

    public ExelBidError error = ExelBidError.NONE;
    public String errorMessage;
    public HttpResult response = new HttpResult();
    public T data;

    public boolean isOK() {
        return error == ExelBidError.NONE;
    }

    public void exception(Exception e) {
        setError(e.getMessage(), ExelBidError.NETWORK_EXCEPTION);
    }

    public void setError(String msg, ExelBidError code) {
        error = code;
        errorMessage = msg;
    }

    public T getResultData() {
        return data;
    }
}
