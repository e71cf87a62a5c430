package com.cysavan.mediaengine.math;

/**
 * A 4x4 matrix in column-major order, as android.opengl.Matrix takes it; identity when made.
 */
public class Matrix4 {
    public final float[] data = new float[16];

    public Matrix4() {
        data[0] = data[5] = data[10] = data[15] = 1f;
    }

    /**
     * Sets the upper 3x3 to the rotation of q; the translation is left as it is.
     */
    public void makeRotation(Quaternion q) {
        float xx = q.x * q.x, yy = q.y * q.y, zz = q.z * q.z;
        float xy = q.x * q.y, xz = q.x * q.z, yz = q.y * q.z;
        float wx = q.w * q.x, wy = q.w * q.y, wz = q.w * q.z;
        // Column-major: data[0..2] is the first column. The formula assumes q is unit length; a
        // longer q also scales.
        data[0] = 1f - 2f * (yy + zz);
        data[1] = 2f * (xy + wz);
        data[2] = 2f * (xz - wy);
        data[4] = 2f * (xy - wz);
        data[5] = 1f - 2f * (xx + zz);
        data[6] = 2f * (yz + wx);
        data[8] = 2f * (xz + wy);
        data[9] = 2f * (yz - wx);
        data[10] = 1f - 2f * (xx + yy);
    }

    /**
     * Column-major puts the translation in data[12..14]; the rotation part is left unchanged.
     */
    public void setTranslation(Vector3 t) {
        data[12] = t.x;
        data[13] = t.y;
        data[14] = t.z;
    }
}
