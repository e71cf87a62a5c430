/*
 * Holds one OkHttpClient, built from the OkHttpConfig singleton when the manager is first
 * requested. The constructor reads the configured interceptors, hostname verifier and timeouts
 * only then, so later changes to OkHttpConfig do not reach this client. Variants without
 * interceptors are derived from it through newBuilder and keep its other settings.
 */
package com.telrevo.basic.http;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpClientManager {
    private OkHttpClient okHttpClient;

    /**
     * App interceptors are added before network ones, each list in the order it was registered in
     * OkHttpConfig.
     */
    private static void addInterceptorFromConfig(OkHttpClient.Builder builder) {
        //添加app拦截器
        if (OkHttpConfig.getInstance().getAppInterceptors() != null
                && OkHttpConfig.getInstance().getAppInterceptors().size() > 0) {
            for (Interceptor interceptor : OkHttpConfig.getInstance().getAppInterceptors()) {
                builder.addInterceptor(interceptor);
            }
        }
        //添加网络拦截器
        if (OkHttpConfig.getInstance().getNetWorkInterceptors() != null
                && OkHttpConfig.getInstance().getNetWorkInterceptors().size() > 0) {
            for (Interceptor interceptor : OkHttpConfig.getInstance().getNetWorkInterceptors()) {
                builder.addNetworkInterceptor(interceptor);
            }
        }
    }

    public static OkHttpClientManager getInstance() {
        return OkHttpClientManagerHolder.sInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Clearing both lists also drops the body logger and the token header interceptor added in the
     * constructor, not only the configured ones.
     */
    public OkHttpClient getOkHttpClientWithOutInterceptor() {
        OkHttpClient.Builder builder = okHttpClient.newBuilder();
        builder.interceptors().clear();
        builder.networkInterceptors().clear();
        return builder.build();
    }

    private OkHttpClientManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        addInterceptorFromConfig(builder);
        if (OkHttpConfig.getInstance().getHostnameVerifier() != null) {
            builder.hostnameVerifier(OkHttpConfig.getInstance().getHostnameVerifier());
        }
        // Logs full request and response bodies for every call made through this client.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The built-in interceptors are added after the configured ones. The token interceptor
        // runs last among app interceptors, and the logger, as a network interceptor, runs after
        // all of them, so it sees the token header.
        okHttpClient = builder.connectTimeout(OkHttpConfig.getInstance().getConnectTimeOut(), TimeUnit.SECONDS)
                .writeTimeout(OkHttpConfig.getInstance().getWriteTimeOut(), TimeUnit.SECONDS)
                .readTimeout(OkHttpConfig.getInstance().getReadTimeOut(), TimeUnit.SECONDS)
                .addNetworkInterceptor(httpLoggingInterceptor)
                .addInterceptor(new HttpHeaderInterceptor())
                .build();
    }

    public static class OkHttpClientManagerHolder {
        public static final OkHttpClientManager sInstance = new OkHttpClientManager();

        private OkHttpClientManagerHolder() {
        }
    }

    /**
     * Same as the no-argument variant, but the timeouts are taken in seconds from the arguments
     * and passed to OkHttp unchanged.
     */
    public OkHttpClient getOkHttpClientWithOutInterceptor(int connectTimeOut,int writeTimeOut,int readTimeOut) {
        OkHttpClient.Builder builder = okHttpClient.newBuilder();
        builder.interceptors().clear();
        builder.networkInterceptors().clear();
        builder.connectTimeout(connectTimeOut, TimeUnit.SECONDS)
                .writeTimeout(writeTimeOut, TimeUnit.SECONDS)
                .readTimeout(readTimeOut, TimeUnit.SECONDS);

        return builder.build();
    }
}
