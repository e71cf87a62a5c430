package com.cysavan.publiclib.glidemodule;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;

/**
 * Frees Glide's memory when the system runs low.
 */
public class GlideCacheUtil {

    /**
     * Eager single instance; the class holds no state.
     */
    private static final GlideCacheUtil INSTANCE = new GlideCacheUtil();

    private GlideCacheUtil() {
    }

    public static GlideCacheUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Empties the memory cache; Glide allows this on the main thread only, so other threads do
     * nothing.
     */
    public void clearImageMemoryCache(Context context) {
        // Looper comparison is the main-thread test.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(context).clearMemory();
        }
    }

    public void TrimMemoryCache(Context context, int level) {
        // Level is a ComponentCallbacks2 trim level, as passed to onTrimMemory.
        Glide.get(context).trimMemory(level);
    }
}
