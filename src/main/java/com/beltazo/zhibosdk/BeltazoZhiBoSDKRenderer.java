/*
 * Wraps the native JNIControl bridge as a renderer object. initialize picks GLES 3 or falls back
 * to GLES 2 and reports surface creation, and updateSurfaceSize passes new dimensions through.
 * drawFrame sends an input texture through one native preview pass and returns the native output
 * texture id. The remaining setters forward beauty, watermark, orientation and camera options
 * straight to native code, and release resets native state through reInit.
 */
package com.beltazo.zhibosdk;

import android.content.Context;

import com.beltazo.zhibosdk.JniProcessing.JNIControl;
import com.beltazo.zhibosdk.JniProcessing.a;

public final class BeltazoZhiBoSDKRenderer {

    private int mOutputTextureID;
    private int mTextureID = -1;//-1表示还未初始化

    public void initialize(Context context, int glesVersion, int textureID) {
        if (mTextureID != -1) return;
        // Any version other than 3, including unknown values, selects GLES 2.
        if (glesVersion == 3)
            JNIControl.setGLES(3);
        else
            JNIControl.setGLES(2);

        JNIControl.onSurfaceCreated(context, textureID);
    }

    /**
     * The output id is read back only after handlePreview runs, so it reflects this frame's pass.
     * Height and width are each passed twice in that order, after a leading 0.
     */
    public int drawFrame(int textureID, int width, int height) {

        JNIControl.setSurfaceTextureID(textureID);
        JNIControl.handlePreview(0, height, width, height, width);

        mOutputTextureID = JNIControl.getOutputTexture();

        return mOutputTextureID;
    }

    public byte[] getYUVData() {
        return JNIControl.getNV21Frame();
    }

    /**
     * If the check on the context returns false, nothing reaches native code. Otherwise the new
     * size is forwarded, the cached output texture id is refreshed and the direction is set to 1.
     */
    public void updateSurfaceSize(Context context, int width, int height) {
        if (!a.a(context))
            return;

        JNIControl.onSurfaceChanged(width, height);
        mOutputTextureID = JNIControl.getOutputTexture();
        JNIControl.setCurrentDirection(1);
    }

    public void setBeautyLevel(float level) {
        JNIControl.setBeautify(level);
    }

    public void setWhiten(float level) {
        JNIControl.setWhiten(level);
    }

    public void setRedden(float level) {
        JNIControl.setRedden(level);
    }

    public void setIsPortraitDisplay(boolean isPortraitDisplay) {
        JNIControl.setIsPortraitDisplay(isPortraitDisplay);
    }

    public void setWatermarkDisplaySize(int width, int height) {
        JNIControl.setWatermarkDisplaySize(width, height);
    }

    public void setWatermarkDisplayPosition(int x, int y) {
        JNIControl.setWatermarkDisplayPosition(x, y);
    }

    public void setWatermarkPicturePath(String path) {
        JNIControl.setWatermarkPicturePath(path);
    }

    public void setWatermarkData(int[] data, int width, int height) {
        JNIControl.setWatermarkData(data, width, height);
    }

    public void setStretchFace(boolean stretchFace) {
        JNIControl.setStretchFace(stretchFace);
    }

    public void setCameraFaceFront(boolean cameraFaceFront) {
        JNIControl.setFrontCamera(cameraFaceFront);
    }

    public void setDrawRotate180(boolean mIsDrawRotate180) {
        JNIControl.setDrawRotate180(mIsDrawRotate180);
    }

    /**
     * Native state is reinitialised and the instance is marked uninitialised again with -1.
     */
    public void release(){
        JNIControl.reInit();
        mTextureID = -1;
    }

}
