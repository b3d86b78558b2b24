/*
 * The HTTP request methods the SDK's network code can choose from.
 */
package com.altelin.exelbid.lib.network;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
