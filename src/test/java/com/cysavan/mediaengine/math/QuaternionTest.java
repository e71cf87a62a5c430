package com.cysavan.mediaengine.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The arrow mark is turned with lookRotation and moved onto its world point (GameArrow).
 */
public class QuaternionTest {

    @Test
    public void arrowModelPointsAlongTheLookDirectionAtItsPoint() {
        // (3,0,1) minus (1,0,1) is (2,0,0), a look along +x of length 2. The third column below is
        // unit length, so lookRotation normalizes the look.
        Vector3 look = Vector3.subtract(new Vector3(3f, 0f, 1f), new Vector3(1f, 0f, 1f));
        Matrix4 model = new Matrix4();
        model.makeRotation(Quaternion.lookRotation(look, Vector3.up()));
        model.setTranslation(new Vector3(1f, 2f, 3f));

        // The model's +z (third column) is the look direction, +x, and +y stays up.
        assertEquals(1f, model.data[8], 1e-5f);
        assertEquals(0f, model.data[9], 1e-5f);
        assertEquals(0f, model.data[10], 1e-5f);
        assertEquals(1f, model.data[5], 1e-5f);
        // Column-major: data[12..14] is the translation, so y lands exactly in data[13].
        assertEquals(2f, model.data[13], 0f);

        // Looking straight up keeps a valid rotation instead of collapsing.
        Matrix4 up = new Matrix4();
        // Look and up are parallel here, which leaves no side axis to build from.
        up.makeRotation(Quaternion.lookRotation(new Vector3(0f, 5f, 0f), Vector3.up()));
        assertEquals(1f, up.data[9], 1e-5f);
        // This is the determinant of the upper 3x3. A value of 1 means a proper rotation, neither
        // scaled nor mirrored.
        float det = up.data[0] * (up.data[5] * up.data[10] - up.data[9] * up.data[6])
                - up.data[4] * (up.data[1] * up.data[10] - up.data[9] * up.data[2])
                + up.data[8] * (up.data[1] * up.data[6] - up.data[5] * up.data[2]);
        assertEquals(1f, det, 1e-4f);
    }
}
