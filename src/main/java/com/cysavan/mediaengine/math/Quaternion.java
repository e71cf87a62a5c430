package com.cysavan.mediaengine.math;

/**
 * A unit rotation quaternion (x, y, z imaginary, w real).
 */
public class Quaternion {
    public float x;
    public float y;
    public float z;
    public float w = 1f;

    /**
     * The rotation that turns +z onto forward and keeps +y as close to up as it can. A zero forward
     * gives no rotation; an up parallel to forward is swapped for +x or +z.
     */
    public static Quaternion lookRotation(Vector3 forward, Vector3 up) {
        Quaternion q = new Quaternion();
        float[] f = normalize(forward.x, forward.y, forward.z);
        if (f == null) {
            return q;
        }
        // r = up × forward; up +y with forward +z gives r = +x.
        float[] r = normalize(up.y * f[2] - up.z * f[1], up.z * f[0] - up.x * f[2], up.x * f[1] - up.y * f[0]);
        if (r == null) {
            // Used when up is zero or parallel to forward. +x is taken unless forward lies near
            // the x axis, so the axis never comes near forward.
            float[] alt = Math.abs(f[0]) < 0.9f ? new float[]{1f, 0f, 0f} : new float[]{0f, 0f, 1f};
            r = normalize(alt[1] * f[2] - alt[2] * f[1], alt[2] * f[0] - alt[0] * f[2], alt[0] * f[1] - alt[1] * f[0]);
        }
        // u = forward × r is already unit length, since the two are perpendicular unit vectors.
        float[] u = {f[1] * r[2] - f[2] * r[1], f[2] * r[0] - f[0] * r[2], f[0] * r[1] - f[1] * r[0]};
        // Rotation matrix columns are r, u, f; m[row][col].
        float m00 = r[0], m01 = u[0], m02 = f[0];
        float m10 = r[1], m11 = u[1], m12 = f[1];
        float m20 = r[2], m21 = u[2], m22 = f[2];
        float trace = m00 + m11 + m22;
        // Each branch divides by the largest of 4w, 4x, 4y, 4z, keeping s away from zero; the
        // identity gives trace 3, s 4, w 1.
        if (trace > 0f) {
            float s = (float) Math.sqrt(trace + 1f) * 2f;
            q.w = 0.25f * s;
            q.x = (m21 - m12) / s;
            q.y = (m02 - m20) / s;
            q.z = (m10 - m01) / s;
        } else if (m00 > m11 && m00 > m22) {
            float s = (float) Math.sqrt(1f + m00 - m11 - m22) * 2f;
            q.w = (m21 - m12) / s;
            q.x = 0.25f * s;
            q.y = (m01 + m10) / s;
            q.z = (m02 + m20) / s;
        } else if (m11 > m22) {
            float s = (float) Math.sqrt(1f + m11 - m00 - m22) * 2f;
            q.w = (m02 - m20) / s;
            q.x = (m01 + m10) / s;
            q.y = 0.25f * s;
            q.z = (m12 + m21) / s;
        } else {
            float s = (float) Math.sqrt(1f + m22 - m00 - m11) * 2f;
            q.w = (m10 - m01) / s;
            q.x = (m02 + m20) / s;
            q.y = (m12 + m21) / s;
            q.z = 0.25f * s;
        }
        return q;
    }

    private static float[] normalize(float x, float y, float z) {
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        if (len < 1e-6f) {
            return null;
        }
        return new float[]{x / len, y / len, z / len};
    }
}
