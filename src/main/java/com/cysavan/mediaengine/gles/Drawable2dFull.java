package com.cysavan.mediaengine.gles;

import com.cysavan.mediaengine.gles.core.Drawable2d;

/**
 * A square from -1 to 1, drawn as a triangle strip. Its texture coordinates put the first row of
 * a bitmap at the top.
 */
public class Drawable2dFull extends Drawable2d {
    /**
     * Bottom-left, bottom-right, top-left, top-right: the order a triangle strip turns into two
     * triangles.
     */
    private static final float[] VERTICES = {
            -1f, -1f, 0f,
            1f, -1f, 0f,
            -1f, 1f, 0f,
            1f, 1f, 0f,
    };
    private static final float[] TEX_COORDS = {
            0f, 1f,
            1f, 1f,
            0f, 0f,
            1f, 0f,
    };

    public Drawable2dFull() {
        // 3 floats per vertex, matching the x, y, z rows of VERTICES.
        super(3);
        updateVertexArray(VERTICES);
        updateTexCoordArray(TEX_COORDS);
    }
}
