/*
 * Drives a CameraX camera whose frames reach the frame listener as a byte array. The engine is its
 * own LifecycleOwner: CREATED after construction, RESUMED on openCamera and CREATED again on
 * closeCamera. Because the analysis use case is bound to this lifecycle, those changes start and
 * stop frame delivery. Binding happens on the main thread once the ProcessCameraProvider is ready,
 * and frames are then handled on a single-thread executor. Zoom, tap focus and torch act on the
 * bound Camera and do nothing before it exists.
 */
package com.cysavan.mediaengine.engines;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.Surface;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.SurfaceOrientedMeteringPointFactory;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.google.common.util.concurrent.ListenableFuture;
import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.R;
import com.cysavan.mediaengine.api.AbstractCameraEngine;
import com.cysavan.mediaengine.api.ICameraEngine;
import com.cysavan.mediaengine.utils.MiriRenCameraFilter;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class NativeCameraEngine extends AbstractCameraEngine implements LifecycleOwner {

  private final String TAG = NativeCameraEngine.class.getSimpleName();

  private ProcessCameraProvider cameraProvider;
  /**
   * LifecycleRegistry checks that it is updated on the main thread, so every state change is
   * posted to the main executor.
   */
  private final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);
  private Context mContext;
  private CameraSelector cameraSelector;
  private Camera camera;
  private ExecutorService cameraExecutor;
  /**
   * Reused frame buffer. It is also the array handed to the listener, so a listener that keeps the
   * data past onNewFrame must copy it.
   */
  private byte[] yuvData;
  private boolean flashMode = false;

  @SuppressLint("UnsafeOptInUsageError")
  public NativeCameraEngine(Context context, boolean isFront) {
    mContext = context.getApplicationContext();
    frontCamera = isFront;
    MiriRenCameraFilter cameraFilter = null;
    // The filter, built from isFront, decides which camera the selector picks.
    if(isFront){
      cameraFilter =  new MiriRenCameraFilter(0);
    }else{
      cameraFilter =  new MiriRenCameraFilter(1);
    }
    cameraSelector = new CameraSelector.Builder()
            .addCameraFilter(cameraFilter)
            .build();
    ContextCompat.getMainExecutor(mContext).execute(NativeCameraEngine.this::initLifecycleToCreated);
  }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

  @Override
  public int openCamera(int resolution, SurfaceTexture surfaceTexture) {
    XLog.i(TAG, "openCamera");
    busy = true;
    // Any other resolution keeps the previous preview size.
    switch (resolution) {
      case 1:
        previewWidth = 1280;
        previewHeight = 720;
        break;
      case 2:
        previewWidth = 1920;
        previewHeight = 1080;
        break;
    }
    ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(mContext);
    // openCamera returns 0 before the camera is bound. Binding and the move to RESUMED both run
    // later on the main thread, and frames flow once both have happened.
    cameraProviderFuture.addListener(() -> {
      onCameraProviderReady(cameraProviderFuture);
    }, ContextCompat.getMainExecutor(mContext));
    ContextCompat.getMainExecutor(mContext).execute(NativeCameraEngine.this::moveLifecycleToResumed);
    return 0;
  }

  @Override
  public String getInfo() {
    return isFrontCamera() ? mContext.getString(R.string.label_frontcamera) : mContext.getString(R.string.label_backcamera);
  }

  @Override
  public int closeCamera() {
    XLog.i(TAG, "closeCamera");
    busy = false;
    // Returning to CREATED stops the bound use case. The analysis executor is shut down, and
    // onCameraProviderReady makes a new one on the next open.
    ContextCompat.getMainExecutor(mContext).execute(NativeCameraEngine.this::moveLifecycleToCreated);
    if (cameraExecutor != null) {
      cameraExecutor.shutdown();
    }
    return 0;
  }

  @Override
  public void handleZoom(float cur) {
    if (camera != null) {
      // Only the sign of cur counts: each call moves linear zoom by 0.01 while it is below 1 or
      // above 0, so 0.50 becomes 0.51 on a positive value.
      float zoomRatio = ((ZoomState) camera.getCameraInfo().getZoomState().getValue()).getLinearZoom();
      if (cur > 0 && zoomRatio < 1) {
        zoomRatio += 0.01f; //you may change these values
      } else if (cur < 0 && zoomRatio > 0) {
        zoomRatio -= 0.01f;//you may change these values
      }
      camera.getCameraControl().setLinearZoom(zoomRatio);
    }
  }

  //点击对焦
  @Override
  public void handleFocusMetering(int x, int y, ICameraEngine.FocusCallback callback) {
    XLog.i(TAG, "handleFocusMetering");
    if (camera != null) {
      // x and y are in preview pixel coordinates; the factory maps them against the current
      // preview size to a metering point.
      SurfaceOrientedMeteringPointFactory factory = new SurfaceOrientedMeteringPointFactory(previewWidth, previewHeight);
      MeteringPoint point = factory.createPoint(x, y);
      // Autofocus only, cancelled after 5 seconds; the result is only logged, on the camera
      // executor.
      FocusMeteringAction action = new FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF)
              .setAutoCancelDuration(5, TimeUnit.SECONDS)
              .build();
      ListenableFuture<FocusMeteringResult> future = camera.getCameraControl().startFocusAndMetering(action);
      future.addListener(() -> logFocusMeteringResult(future), cameraExecutor);
    }
  }

  private void logFocusMeteringResult(ListenableFuture<FocusMeteringResult> future) {
    try {
      FocusMeteringResult result = future.get();
      boolean success = result.isFocusSuccessful();
      XLog.i(TAG, "handleFocusMetering result: " + success);
    } catch (ExecutionException | InterruptedException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void closeFlashLight(Context context) {
    if (camera!=null){
      camera.getCameraControl().enableTorch(false);
    }
  }

  @Override
  public boolean switchFlashLight(Context context) {
    if (camera!=null){
      // Toggles a stored torch state; the method returns true whether or not a camera is bound.
      flashMode = !flashMode;
      camera.getCameraControl().enableTorch(flashMode);
    }
    return true;
  }


  private void initLifecycleToCreated() {
    mLifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
  }


  private void moveLifecycleToResumed() {
    mLifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
  }

  private void moveLifecycleToCreated() {
    mLifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
  }

  private void onCameraProviderReady(ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
    XLog.i(TAG, "cameraProvider");
    try {
      cameraProvider = cameraProviderFuture.get();
    } catch (ExecutionException | InterruptedException e) {
      XLog.i(TAG, e.toString());
    }
    // A fresh executor for each open, matching the shutdown in closeCamera.
    cameraExecutor = Executors.newSingleThreadExecutor();
    ImageAnalysis imageAnalysis = null;
    if (orientation == MediaEngineConstant.ScreenOrientation.PORTRAIT) {
      imageAnalysis = new ImageAnalysis.Builder()
              .setTargetResolution(new Size(previewWidth, previewHeight))
              .build();
      // In portrait the target rotation is ROTATION_90; landscape keeps the default.
      imageAnalysis.setTargetRotation(Surface.ROTATION_90);
    } else {
      imageAnalysis = new ImageAnalysis.Builder()
              .setTargetResolution(new Size(previewWidth, previewHeight))
              .build();
    }
    imageAnalysis.setAnalyzer(cameraExecutor, image -> processImageFrame(image));
    // Unbinding first leaves only this analysis use case bound to the lifecycle.
    cameraProvider.unbindAll();
    camera = cameraProvider.bindToLifecycle((LifecycleOwner) this,
            cameraSelector, imageAnalysis);

  }

  private void processImageFrame(ImageProxy image) {
    // The preview size follows each delivered image. It may differ from the requested resolution,
    // and focus metering then uses the real size.
    previewWidth = image.getWidth();
    previewHeight = image.getHeight();
    ImageProxy.PlaneProxy[] planes = image.getPlanes();
    ByteBuffer yBuffer = planes[0].getBuffer();
    ByteBuffer uBuffer = planes[1].getBuffer();
    ByteBuffer vBuffer = planes[2].getBuffer();
    // remaining() gives each plane's byte count; the array holds the three planes back to back, Y
    // then V then U.
    int ySize = yBuffer.remaining();
    int uSize = uBuffer.remaining();
    int vSize = vBuffer.remaining();
    // The array is sized from the plane sizes and reused for every later frame of the same size.
    if (yuvData == null || yuvData.length != ySize + uSize + vSize)
      yuvData = new byte[ySize + uSize + vSize];
    //U and V are swapped
    yBuffer.get(yuvData, 0, ySize);
    vBuffer.get(yuvData, ySize, vSize);
    uBuffer.get(yuvData, ySize + vSize, uSize);
    if (newFrameListener != null) {
      int cameraRotation = 0;
      // Portrait frames are reported with rotation 270, all others with 0.
      if (orientation == MediaEngineConstant.ScreenOrientation.PORTRAIT) {
        cameraRotation = 270;
      }
      newFrameListener.onNewFrame(yuvData, previewWidth, previewHeight, cameraRotation);
    }
    // Closing the image lets CameraX deliver the next frame. Since this happens after the listener
    // returns, each frame is handled before the next arrives.
    image.close();
  }


}
