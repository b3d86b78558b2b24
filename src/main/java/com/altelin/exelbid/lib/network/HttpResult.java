/*
 * Holds one HTTP response: status, body text, response headers and elapsed milliseconds.
 */
package com.altelin.exelbid.lib.network;

import java.util.HashMap;

public class HttpResult {
    public int statusCode;
    public String statusMessage = "";
    public String data = "";
    public long networkTimeMs;
    public HashMap<String, String> headers;
}
