/*
 * Callback given the original request and the builder that rebuilds it.
 */
package com.telrevo.basic.http;

import okhttp3.Request;

public interface HeaderAdder {
    void add(Request originRequest, Request.Builder requestBuilder);
}
