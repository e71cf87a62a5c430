/*
 * Adds a token header to each request, taking the token from the first HttpHeaderProvider that
 * ServiceLoader finds.
 */
package com.telrevo.basic.http;

import java.io.IOException;
import java.util.ServiceLoader;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class HttpHeaderInterceptor implements Interceptor {


    public ServiceLoader<HttpHeaderProvider> headerProviderLoader;
    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        Request origin= chain.request();
        try {
            // The loader is created on first use and reused afterwards.
            if (headerProviderLoader == null) {
                headerProviderLoader = ServiceLoader.load(HttpHeaderProvider.class);
            }
            // If no provider is registered, next() throws. The exception is caught and the
            // original request proceeds without a token header.
            Request.Builder requestBuilder = origin.newBuilder().addHeader("token", headerProviderLoader.iterator().next().getToken());
            origin = requestBuilder
                    .build();
        }catch (Exception e){
            e.printStackTrace();
        }
        return  chain.proceed(origin);
    }
}
