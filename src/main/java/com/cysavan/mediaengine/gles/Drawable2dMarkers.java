package com.cysavan.mediaengine.gles;

import com.cysavan.mediaengine.gles.core.Drawable2d;

/**
 * The vertices of a mark, 3 floats (x, y, z) each, set by the program that draws it.
 */
public class Drawable2dMarkers extends Drawable2d {
    public Drawable2dMarkers() {
        // 3 floats per vertex. There are no vertices until a program sets them.
        super(3);
    }
}
