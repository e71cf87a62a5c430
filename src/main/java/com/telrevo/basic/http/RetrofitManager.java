/*
 * Caches one Retrofit per base URL, each built on the client from OkHttpClientManager with Gson
 * conversion and RxJava3 call adapters. The singleton lives in a holder class that the JVM loads
 * on the first getInstance call, and getRetrofit is synchronized so concurrent first calls for a
 * URL create only one instance.
 */
package com.telrevo.basic.http;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit per base url, all over the shared OkHttpClient.
 */
public class RetrofitManager {
    private final Map<String, Retrofit> retrofitMap = new HashMap<>();

    private RetrofitManager() {
    }

    private static class RetrofitManagerHolder {
        private static final RetrofitManager sInstance = new RetrofitManager();
    }

    public static RetrofitManager getInstance() {
        return RetrofitManagerHolder.sInstance;
    }

    public synchronized Retrofit getRetrofit(String url) {
        Retrofit retrofit = retrofitMap.get(url);
        // Built only on the first request for a URL; every later call returns the cached instance.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(OkHttpClientManager.getInstance().getOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build();
            retrofitMap.put(url, retrofit);
        }
        return retrofit;
    }
}
