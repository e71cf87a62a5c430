package com.cysavan.mediaengine.gles;

import android.content.Context;

/**
 * 2d text mark: the sender saves the typed text as a picture, which is drawn like an image mark.
 */
public class ProgramText extends ProgramImage {
    public ProgramText(Context context) {
        // Adds no behaviour. Placement and picture loading are ProgramImage's.
        super(context);
    }
}
