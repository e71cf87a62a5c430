/*
 * Sets up Glide for the whole app. It uses a 100 MB disk cache in internal storage, and sets the
 * memory cache and bitmap pool to 1.2 times Glide's computed defaults. It turns the bitmap image
 * decoder on or off from the current memory state, and it routes GlideUrl loads through an OkHttp
 * client with its own timeouts.
 */
package com.cysavan.publiclib.glidemodule;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.cysavan.publiclib.utils.Glide.OkHttpGlideUrlLoader;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * glideName makes Glide generate its entry class as HiGlideApp.
 */
@GlideModule(glideName = "HiGlideApp")
public class HiGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        //设置100M 缓存
        int diskCacheIntSize = 100 * 1024 * 1024;
        // 100 * 1024 * 1024 = 104,857,600 bytes, stored in the app's internal cache directory.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheIntSize));
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();

        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        // Scaling then casting truncates: a default of 20,000,000 bytes becomes 24,000,000.
        builder.setMemoryCache(new LruResourceCache((int) (defaultMemoryCacheSize * 1.2)));
        builder.setBitmapPool(new LruBitmapPool((int) (defaultBitmapPoolSize * 1.2)));

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // If the service is unavailable, the builder keeps Glide's default decoder setting.
        if (activityManager != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);

            // True when the system does not report low memory right now, so the decoder is enabled
            // only then.
            boolean lessMemoryDevice = !info.lowMemory;
            builder.setImageDecoderEnabledForBitmaps(lessMemoryDevice);
        }
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        OkHttpClient confClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        // replace swaps Glide's default GlideUrl-to-InputStream loader, so network images use this
        // client's 15 s connect and 20 s read timeouts.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpGlideUrlLoader.Factory(confClient));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Glide then does not look up modules declared in manifest metadata and relies on the
        // annotated module alone.
        return false;
    }
}
