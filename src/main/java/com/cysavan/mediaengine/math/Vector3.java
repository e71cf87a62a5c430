/*
 * A mutable three-float vector whose public fields callers write directly; subtract and up each
 * build a new instance, so their results never alias the inputs.
 */
package com.cysavan.mediaengine.math;

public class Vector3 {
    public float x;
    public float y;
    public float z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * a - b, a new vector.
     */
    public static Vector3 subtract(Vector3 a, Vector3 b) {
        return new Vector3(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    public static Vector3 up() {
        return new Vector3(0f, 1f, 0f);
    }
}
