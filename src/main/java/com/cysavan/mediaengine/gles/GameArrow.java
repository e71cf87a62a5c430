/*
 * Computes a per-frame pose and tint for a game-engine arrow model so that it stands on a tracked
 * marker and turns toward the camera. loadModel must run first, because it assigns the modelId
 * that updateMarkInfo later passes to Game along with a model-view matrix and an RGBA colour built
 * from the marker.
 */
package com.cysavan.mediaengine.gles;

import android.opengl.Matrix;

import com.drasarex.gameplaylib.Game;
import com.cysavan.mediaengine.gles.core.GameProgram;
import com.cysavan.mediaengine.math.Matrix4;
import com.cysavan.mediaengine.math.Quaternion;
import com.cysavan.mediaengine.math.Vector3;
import com.cysavan.mediaengine.vslam.MarkerInfo;

public class GameArrow extends GameProgram {

    private final String TAG = getClass().getSimpleName();

    private final float[] color = new float[4];

    public float[] viewInverseMatrix = new float[16];

    public float[] modelMatrix = new float[16];

    @Override
    public void loadModel(String modelAssets) {
        // Each load takes the next value of the shared counter, so every loaded model gets its own
        // id.
        modelId = nextModelId++;
        Game.Instance().loadModel(modelAssets, "jt", modelId);
        loaded = true;
    }


    @Override
    public void updateMarkInfo(MarkerInfo info, float[] viewMatrix, float[] projectionMatrix) {
        // Shrinks the marker's first scale component to 40%; for example, 0.5 becomes 0.2.
        float scale = info.scale[0] * 0.4f;

        int co = info.color;
        // Unpacks 0xRRGGBB. For example, 0xFF8040 gives 255, 128 and 64, which become 1.0, 0.502
        // and 0.251 below.
        int mr = (co & 0x00ff0000) >> 16;
        int mg = (co & 0x0000ff00) >> 8;
        int mb = (co & 0x000000ff);

        color[0] = mr * 1f / 255f;
        color[1] = mg * 1f / 255f;
        color[2] = mb * 1f / 255f;
        color[3] = 1f;

        //----------------add 3d model ---------------//

        Matrix.invertM(viewInverseMatrix, 0, viewMatrix, 0);
        // The inverted view matrix is the camera's world pose, so elements 12 to 14 of its
        // translation column give the camera position.
        Vector3 root = new Vector3(viewInverseMatrix[12], viewInverseMatrix[13], viewInverseMatrix[14]);
        // Copying the marker's z into the camera point keeps the look direction in a plane of
        // constant z, so the arrow only yaws toward the viewer.
        root.z = info.worldPoints[2];
        Vector3 to = new Vector3(info.worldPoints[0], info.worldPoints[1], info.worldPoints[2]);

        // Points from the marker toward the camera.
        Vector3 look = Vector3.subtract(root, to);
        Quaternion lookRotation = Quaternion.lookRotation(look, Vector3.up());

        Matrix4 matrix4 = new Matrix4();
        matrix4.makeRotation(lookRotation);
        matrix4.setTranslation(to);

        // modelMatrix holds view times model, with no projection applied, and is then scaled
        // uniformly.
        Matrix.multiplyMM(modelMatrix, 0, viewMatrix, 0, matrix4.data, 0);
        Matrix.scaleM(modelMatrix, 0, scale, scale, scale);

        Game.Instance().addModelTransform(modelId, modelMatrix,color);
    }
}
