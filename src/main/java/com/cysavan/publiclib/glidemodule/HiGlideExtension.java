/*
 * Glide extension holder that cannot be instantiated and declares only a size constant of 100.
 */
package com.cysavan.publiclib.glidemodule;

import com.bumptech.glide.annotation.GlideExtension;

@GlideExtension
public class HiGlideExtension {

    private HiGlideExtension() {
    }

    private static final int MINI_THUMB_SIZE = 100;
}
