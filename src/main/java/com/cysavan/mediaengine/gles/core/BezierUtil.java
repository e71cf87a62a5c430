package com.cysavan.mediaengine.gles.core;

/**
 * Quadratic Bezier curves for smoothing brush strokes.
 */
public class BezierUtil {
    private static final int SEGMENTS = 10;

    private BezierUtil() {
    }

    /**
     * The points of the curve from start to end pulled toward control, 3 floats (x, y, z) each,
     * both ends included: B(t) = (1-t)^2 start + 2t(1-t) control + t^2 end.
     */
    public static float[] bezierPoints(float[] start, float[] control, float[] end) {
        float[] points = new float[(SEGMENTS + 1) * 3];
        for (int i = 0; i <= SEGMENTS; i++) {
            float t = i / (float) SEGMENTS;
            float a = (1 - t) * (1 - t);
            float b = 2 * t * (1 - t);
            float c = t * t;
            for (int k = 0; k < 3; k++) {
                points[i * 3 + k] = a * start[k] + b * control[k] + c * end[k];
            }
        }
        return points;
    }
}
