package com.telrevo.basic.http;

/**
 * Source of a header value kept by OkHttpConfig under the header's name.
 */
public interface ValueProvider {
}
