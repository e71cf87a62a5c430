/*
 * Supplies the value that HttpHeaderInterceptor sends as its token header.
 */
package com.telrevo.basic.http;

public interface HttpHeaderProvider {
    String getToken();
}
