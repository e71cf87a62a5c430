/*
 * A CameraX camera filter that keeps the cameras for one lens facing. On G200 devices the
 * constructor turns the facing into a camera id, and that mapping flips with the firmware version;
 * filter then matches on that id. On other devices, filter compares the facing each camera
 * reports. Input order is kept, and the result may be empty.
 */
package com.cysavan.mediaengine.utils;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraFilter;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.impl.CameraInfoInternal;
import androidx.core.util.Preconditions;

import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.MediaEngineConstant;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("UnsafeOptInUsageError")
public class MiriRenCameraFilter implements CameraFilter {

    private final String TAG = this.getClass().getSimpleName();
    private int mLensFacing;
    /**
     * Only set on G200; it stays null otherwise, where the id branch is never taken.
     */
    private String mCameraId;

    public MiriRenCameraFilter(@CameraSelector.LensFacing int lensFacing) {
        mLensFacing = lensFacing;
        if (MediaEngineConstant.IS_G200){
            boolean beyondFirmwareVersion1_0_0 = DeviceUtil.beyondFirmwareVersion1_0_0();
            //固件版本不同，前后摄像头对应的 ID 相反
            if (beyondFirmwareVersion1_0_0){
                // On firmware 1 or later the front camera is "1" and the back is "0"; earlier
                // firmware swaps them.
                mCameraId = mLensFacing == CameraSelector.LENS_FACING_FRONT ? "1" : "0";
            }else{
                mCameraId = mLensFacing == CameraSelector.LENS_FACING_FRONT ? "0" : "1";
            }
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    @NonNull
    public List<CameraInfo> filter(@NonNull List<CameraInfo> cameraInfos) {
        List<CameraInfo> availableCameraInfos = new ArrayList<>();

        for (CameraInfo cameraInfo : cameraInfos) {
            // A camera info that is not the internal type makes this throw
            // IllegalArgumentException, which ends the whole filter call.
            Preconditions.checkArgument(
                    cameraInfo instanceof CameraInfoInternal, "The camera info doesn't contain "
                            + "internal implementation.");
            XLog.i(TAG, "id: %s, facing: %d",
                    ((CameraInfoInternal) cameraInfo).getCameraId(),
                    ((CameraInfoInternal) cameraInfo).getLensFacing() );
            if (MediaEngineConstant.IS_G200){
                //G200 按 camera ID 区分前后摄像头
                String cameraId = ((CameraInfoInternal) cameraInfo).getCameraId();
                if (mCameraId != null && mCameraId.equals(cameraId)) {
                    availableCameraInfos.add(cameraInfo);
                }
            }else{
                Integer lensFacing = ((CameraInfoInternal) cameraInfo).getLensFacing();
                // The null check comes first because a camera may report no facing, and unboxing
                // null would throw.
                if (lensFacing != null && lensFacing == mLensFacing) {
                    availableCameraInfos.add(cameraInfo);
                }
            }
        }
        return availableCameraInfos;
    }

    public int getLensFacing() {
        return mLensFacing;
    }
}
