/*
 * Gives the album library one shared image loader, which passes each photo URI to Glide for its
 * ImageView.
 */
package com.cysavan.presentation.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * Loads the album's pictures with Glide
 */
public class GlideEngine implements ImageEngine {

    private static final GlideEngine INSTANCE = new GlideEngine();

    private GlideEngine() {
    }

    public static GlideEngine getInstance() {
        return INSTANCE;
    }

    @Override
    public void loadPhoto(Context context, Uri uri, ImageView imageView) {
        // Glide ties the load to the context's lifecycle and replaces any earlier request on the
        // same ImageView.
        Glide.with(context).load(uri).into(imageView);
    }
}
