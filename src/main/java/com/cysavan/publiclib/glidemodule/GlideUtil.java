/*
 * Static helpers that load avatar and logo images into ImageViews through Glide's generated
 * GlideRequests. Each loader shows the placeholder resource directly for an empty or null path,
 * except loadRoundRectAvatar, which sends it through Glide. Otherwise each builds a request whose
 * caching differs per method: disk DATA, disk NONE, ALL, or memory and disk both skipped.
 */
package com.cysavan.publiclib.glidemodule;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cysavan.publiclib.utils.LeiaBoxUtils;

import java.lang.ref.WeakReference;

public class GlideUtil {
    public static void ClearAvatar(GlideRequests glide, ImageView imageView){
        // The weak reference is built from a parameter still held strongly, so get() returns
        // imageView itself and the test acts as a null check.
        WeakReference<ImageView> w = new WeakReference<>(imageView);
        ImageView i = w.get();
        if (i != null) {
            glide.clear(imageView);
        }
    }

    public static void loadAvatar(GlideRequests glide, ImageView imageView, String path, int placeholder) {
        WeakReference<ImageView> w = new WeakReference<>(imageView);
        ImageView i = w.get();
        if (i != null) {
            if (TextUtils.isEmpty(path)) {
                imageView.setImageResource(placeholder);
            } else {
                // Reuses the view's current image as placeholder so a reloaded avatar does not
                // flash back to the default; only an empty view gets the resource through the app
                // context.
                Drawable placeholderDrawable = imageView.getDrawable() == null ? LeiaBoxUtils.getContext().getDrawable(placeholder) : imageView.getDrawable();
                // DATA keeps only the fetched original on disk; override decodes at 200x200 px,
                // centerCrop fills that square, and error shows the resource if the load fails.
                glide.load(path)
                        .placeholder(placeholderDrawable)
                        .error(placeholder)
                        .dontAnimate()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .override(200, 200)
                        .into(imageView);
            }
        }
    }

    /**
     * Same as loadAvatar except the disk cache is neither read nor written; memory caching still
     * applies, and the placeholder is the current drawable even when that is null.
     */
    public static void loadAvatarNoCache(GlideRequests glide, ImageView imageView, String path, int placeholder) {
        WeakReference<ImageView> w = new WeakReference<>(imageView);
        ImageView i = w.get();
        if (i != null) {
            if (TextUtils.isEmpty(path)) {
                imageView.setImageResource(placeholder);
            } else {
                glide.load(path)
                        .placeholder(imageView.getDrawable())
                        .error(placeholder)
                        .dontAnimate()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .override(200, 200)
                        .into(imageView);
            }
        }
    }

    /**
     * The chained setters change options in place and return it, so their results are dropped,
     * which the CheckResult suppression covers.
     */
    @SuppressLint("CheckResult")
    public static RequestOptions loadAvatarOptions(Drawable placeholderDrawable, int placeholder) {
        RequestOptions options = new RequestOptions();
        options.
        placeholder(placeholderDrawable)
        .error(placeholder)
        .dontAnimate()
        .centerCrop()
        .skipMemoryCache(true)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(200, 200);
        return options;
    }

    /**
     * Like loadAvatar but without centerCrop or override, so the logo is sized from the view and
     * scaled by its own scale type.
     */
    public static void loadBandLogo(GlideRequests glide, ImageView imageView, String path, int placeholder) {
        WeakReference<ImageView> w = new WeakReference<>(imageView);
        ImageView i = w.get();
        if (i != null) {
            if (TextUtils.isEmpty(path)) {
                imageView.setImageResource(placeholder);
            } else {
                Drawable placeholderDrawable = imageView.getDrawable() == null ? LeiaBoxUtils.getContext().getDrawable(placeholder) : imageView.getDrawable();
                glide.load(path)
                        .placeholder(placeholderDrawable)
                        .error(placeholder)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(imageView);
            }
        }
    }

    public static void loadRoundRectAvatar(GlideRequests glide, ImageView imageView, String path, int placeholder) {
        WeakReference<ImageView> w = new WeakReference<>(imageView);
        ImageView i = w.get();
        if (i != null) {
            // An empty path still goes through Glide by loading the placeholder resource; ALL
            // caches both the original data and the transformed result.
            if (TextUtils.isEmpty(path)) {
                glide.load(placeholder)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(200, 200)
                        .into(imageView);
            } else {
                glide.load(path)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(200, 200)
                        .into(imageView);
            }
        }
    }

    /**
     * Here null, not emptiness, selects the placeholder, and the image skips both memory and disk
     * cache, so each call fetches and decodes it anew.
     */
    public static void loadAvatar(GlideRequests glide, ImageView imageView, Uri path, int placeholder) {
        WeakReference<ImageView> w = new WeakReference<>(imageView);
        ImageView i = w.get();
        if (i != null) {
            if (path == null) {
                imageView.setImageResource(placeholder);
            } else {
                glide.load(path)
                        .placeholder(imageView.getDrawable())
                        .error(placeholder)
                        .dontAnimate()
                        .centerCrop()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .override(200, 200)
                        .into(imageView);
            }
        }

    }
}
