/*
 * Euclidean distance between two points through Math.hypot, e.g. from (0,0) to (3,4) it is 5.
 */
package com.cysavan.publiclib.utils;

public class CoordinateUtils {

    public static class MathUtil {

        public static float getDistance(float x1, float y1, float x2, float y2) {
            return (float) Math.hypot(x2 - x1, y2 - y1);
        }
    }
}
