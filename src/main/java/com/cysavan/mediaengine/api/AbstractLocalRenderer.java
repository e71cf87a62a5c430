/*
 * Renders camera frames plus SLAM overlays (status banners, failed markers, point cloud, circle,
 * text, image and arrow markers, planes) into an offscreen framebuffer on a private EGL pbuffer
 * context, then hands the result as a texture to subclasses through consumeTextureFrame and
 * drawToPreview. Frames enter two ways: inputVideoFrame copies YUV bytes and SLAM state under
 * mLock and signals the loop in run to draw, while inputVideoFrameGLES draws at once on the
 * caller's thread. mLock serialises both paths and getSurfaceTexture, because they share one EGL
 * context and frame state. startRenderer must be called before the thread starts, or run exits at
 * once.
 */
package com.cysavan.mediaengine.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;

import com.drasarex.gameplaylib.Game;
import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.R;
import com.cysavan.mediaengine.gles.GameArrow;
import com.cysavan.mediaengine.gles.Program3dBrush;
import com.cysavan.mediaengine.gles.ProgramCircle;
import com.cysavan.mediaengine.gles.ProgramFailed;
import com.cysavan.mediaengine.gles.ProgramImage;
import com.cysavan.mediaengine.gles.ProgramIndex;
import com.cysavan.mediaengine.gles.ProgramPoints;
import com.cysavan.mediaengine.gles.ProgramStatus;
import com.cysavan.mediaengine.gles.ProgramText;
import com.cysavan.mediaengine.gles.ProgramTextureOES;
import com.cysavan.mediaengine.gles.ProgramYUVFrame;
import com.cysavan.mediaengine.gles.core.EglBase;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.gles.egl.EglBaseFactory;
import com.cysavan.mediaengine.vslam.FailedInfo;
import com.cysavan.mediaengine.vslam.MarkerInfo;
import com.cysavan.mediaengine.vslam.PlaneInfo;
import com.cysavan.mediaengine.vslam.SlamInfo;
import com.cysavan.publiclib.utils.LeiaBoxUtils;
import com.cysavan.publiclib.utils.image.BitmapUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import static android.opengl.GLES20.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES20.GL_DEPTH_BUFFER_BIT;
import static android.opengl.GLES20.GL_FRAMEBUFFER;
import static android.opengl.GLES20.GL_RGBA;
import static android.opengl.GLES20.GL_UNSIGNED_BYTE;
import static android.opengl.GLES20.glBindFramebuffer;
import static android.opengl.GLES20.glClear;
import static android.opengl.GLES20.glViewport;

/** 本地端渲染 */
public abstract class AbstractLocalRenderer extends Thread {
  private final String TAG = getClass().getSimpleName();

  private Context mContext;
  /**
   * Orthographic projection sized to the viewport aspect ratio and used for 2D overlays; prepare
   * fills it in.
   */
  private float orthoProjectM[] = new float[16];
  private EglBase mEglCore;
  private AtomicBoolean      isInDrawing     = new AtomicBoolean(false);

  /**
   * inputVideoFrame signals this and run awaits it; both must hold mLock.
   */
  private Condition mNewFrameCond;
  private ReentrantLock mLock;

  private int                viewPortWidth    = 1280;
  private int                viewPortHeight   = 720;
  private SlamInfo           mSlamInfo      = new SlamInfo();
  private ProgramPoints      programPoints;
  private ProgramYUVFrame    programYUVFrame;
  private ProgramStatus      programStatus;
  private ProgramCircle      programCircle;
  private ProgramIndex       programIndex;
  private ProgramFailed      programFailed;
  private Program3dBrush     program3dBrush;
  private ProgramImage       programImage;
  private ProgramText        programText;
  private GameArrow gameArrow;
  private String              gamePath;
  private ByteBuffer          frameBuffer;
  private int                 frameWidth;
  private int                 frameHeight;
  private long     frameTimestamp;
  private ProgramTextureOES   programTextureOES;
  private EGLContext          mEGLContext;
  private SurfaceTexture      mSurfaceTexture;
  private int[] frameBufferIds;
  private int[] textureIds;
  /**
   * Minimum milliseconds between rendered frames; draw skips any call that arrives sooner.
   */
  private int INTERVAL               = 50;
  private long lastFrameTime          = 0;
  private IMediaEngine.TakePicture takePicture;
  /**
   * Volatile because startRenderer and stopRenderer run on threads other than the ones running run
   * and draw.
   */
  private volatile boolean    mHasStarted     = false;
  private float[] textureMatrix       = new float[16];
  /**
   * Chooses the source that draw renders: true after inputVideoFrame (YUV bytes), false after
   * inputVideoFrameGLES (OES texture).
   */
  private boolean             useYUVFrame     = true;

  public AbstractLocalRenderer(Context context, String rootPath, int resolution) {
    this(context, null, rootPath, resolution);
  }

  /**
   * sharedContext may be null, as the first constructor passes. Resolution 1 gives 1280x720, 2
   * gives 1920x1080, and any other value keeps the 1280x720 defaults. All GL setup happens
   * synchronously through prepare.
   */
  public AbstractLocalRenderer(Context context, EGLContext sharedContext, String rootPath, int resolution) {
    XLog.i(TAG,"AbstractLocalRenderer " + rootPath);
    mContext = context.getApplicationContext();
    this.mEGLContext = sharedContext;
    gamePath = rootPath + File.separator + "game";
    mLock = new ReentrantLock();
    mNewFrameCond = mLock.newCondition();
    switch (resolution) {
      case 1:
        this.viewPortWidth = 1280;
        this.viewPortHeight = 720;
        break;
      case 2:
        this.viewPortWidth = 1920;
        this.viewPortHeight = 1080;
        break;
    }

    prepare();
  }

  /**
   * Runs on the constructing thread. It creates the EGL context and a dummy pbuffer surface and
   * makes it current, so the GL programs and the OES SurfaceTexture can be built, and starts the
   * game at the viewport size. It then detaches the context so run or the input methods can make
   * it current on their own threads. For 1280x720 the ratio is about 1.778, so the ortho volume
   * spans x from -1.778 to 1.778 and y from -1 to 1.
   */
  private void prepare() {
    Game.Instance().init(gamePath + File.separator,false);
    float ratio = (viewPortWidth * 1.0f) / viewPortHeight;
    Matrix.orthoM(orthoProjectM, 0, -ratio, ratio, -1, 1, MediaEngineConstant.PROJECT_MATRIX_NEAR,
        MediaEngineConstant.PROJECT_MATRIX_FAR);
    mEglCore = EglBaseFactory.create(mEGLContext,
        EglBase.CONFIG_PIXEL_BUFFER);
    mEglCore.createDummyPbufferSurface();
    mEglCore.makeCurrent();

    programYUVFrame = new ProgramYUVFrame();
    programTextureOES = new ProgramTextureOES();
    mSurfaceTexture = new SurfaceTexture(programTextureOES.getOESTextureId());
    programPoints = new ProgramPoints();
    programStatus = new ProgramStatus(mContext);
    programStatus.setMatrix(GlUtil.IDENTITY_MATRIX, orthoProjectM);
    programCircle = new ProgramCircle();
    programIndex = new ProgramIndex(mContext);
    programFailed = new ProgramFailed(mContext);
    program3dBrush = new Program3dBrush();
    programImage = new ProgramImage(mContext);
    programText = new ProgramText(mContext);
    Game.Instance().setViewSize(viewPortWidth, viewPortHeight);
    Game.Instance().run();
    Game.Instance().frame();
    gameArrow = new GameArrow();
    mEglCore.detachCurrent();
    XLog.i(TAG,"prepare");
  }

  /**
   * Draws a marker's index using the given view matrix over the ortho projection.
   */
  private void showIndex(float[] vpMatrix, MarkerInfo markerInfo) {
    programIndex.setMatrix(vpMatrix, orthoProjectM);
    programIndex.updateMarkerInfo(markerInfo);
    programIndex.drawFrame(GlUtil.IDENTITY_MATRIX);
  }

  /**
   * Must be called with mEglCore current and mLock held, as run and inputVideoFrameGLES do. The
   * framebuffers are created on the first call, because creating them needs a current context. A
   * frame renders only when started and at least INTERVAL ms after the last rendered frame. With
   * the default 50, calls at 0, 30 and 60 ms render at 0 and 60 and skip 30. lastFrameTime starts
   * at 0, so the first call renders.
   */
  public void draw() {
    if (frameBufferIds == null) {
      frameBufferIds = GlUtil.createFrameBuffer2(viewPortWidth, viewPortHeight);
    }
    if (textureIds == null) {
      textureIds = GlUtil.createFrameBuffer(viewPortWidth, viewPortHeight);
    }
    long now  = System.currentTimeMillis();
    if (mHasStarted && now - lastFrameTime >= INTERVAL) {
      // Index 1 of frameBufferIds is bound as the render target; an incomplete status is only
      // logged, and drawing goes on.
      glBindFramebuffer(GL_FRAMEBUFFER, frameBufferIds[1]);
      int buffer = GLES20.glCheckFramebufferStatus(GL_FRAMEBUFFER);
      if (buffer != GLES20.GL_FRAMEBUFFER_COMPLETE) {
        XLog.e(TAG,"frame buffer status: " + buffer);
      }
      glViewport(0, 0, viewPortWidth, viewPortHeight);
      glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

      if (useYUVFrame) { // YUV数据渲染
        programYUVFrame.drawYUV(frameBuffer, frameWidth, frameHeight, GlUtil.IDENTITY_MATRIX);
      } else { // GLES纹理渲染
        programTextureOES.drawFrame(GlUtil.IDENTITY_MATRIX);
      }

      // draw slam status
      if (mSlamInfo.uiState == 0) {
        programStatus.showStatus(ProgramStatus.Status.INIT);
        programStatus.drawFrame(GlUtil.IDENTITY_MATRIX);
      } else if (mSlamInfo.uiState == 2) {
        programStatus.showStatus(ProgramStatus.Status.LOST);
        programStatus.drawFrame(GlUtil.IDENTITY_MATRIX);
      } else if (mSlamInfo.uiState == 3) {
        programStatus.showStatus(ProgramStatus.Status.UNSUPPORTED);
        programStatus.drawFrame(GlUtil.IDENTITY_MATRIX);
      }
      // Failed markers are drawn only while state[0] is 2.
      if (mSlamInfo.state[0] == 2) {
        for (FailedInfo failedInfo : mSlamInfo.failedMarkers) {
          programFailed.setMatrix(GlUtil.IDENTITY_MATRIX.clone(), orthoProjectM);
          programFailed.updateMarkerInfo(failedInfo);
          programFailed.drawFrame(GlUtil.IDENTITY_MATRIX);
        }
      }

      // do point
      if (mSlamInfo.state[0] == 2 && mSlamInfo.uiState != 1) { // 显示点云
        programPoints.updateVertexArray(mSlamInfo.points);
        programPoints.setMatrix(mSlamInfo.mvMatrix, mSlamInfo.projectMatrix);
        programPoints.drawFrame(GlUtil.IDENTITY_MATRIX);
      } else { // 通知game正常状态下的内容
        if (mSlamInfo.state[0] == 2
                && (mSlamInfo.markers.size() > 0 || mSlamInfo.plans.size() > 0)) {
          // 更新game中的投影矩阵
          Game.Instance().setCameraProjectionMatrix(mSlamInfo.projectMatrix);
          for (MarkerInfo info : mSlamInfo.markers) {
            if (info.type == MarkerInfo.MarkType.MARK_CIRCLE.ordinal()) {
              // Circles use an identity model matrix with the ortho projection, so they are placed
              // in screen space, and their index is drawn after them.
              float[] rotationM = new float[16];
              Matrix.setIdentityM(rotationM, 0);
              programCircle.setMatrix(rotationM, orthoProjectM);
              programCircle.updateMarkerInfo(info);
              programCircle.drawFrame(GlUtil.IDENTITY_MATRIX);
              showIndex(rotationM, info);
            } else if (info.type == MarkerInfo.MarkType.MARK_TEXT.ordinal()) {
              programText.setMatrix(GlUtil.IDENTITY_MATRIX.clone(), orthoProjectM);
              programText.updateMarkerInfo(info);
              programText.drawFrame(GlUtil.IDENTITY_MATRIX);
            } else if (info.type == MarkerInfo.MarkType.MARK_IMAGE.ordinal()
                || info.type == MarkerInfo.MarkType.MARK_ICON.ordinal()) {
              programImage.setMatrix(GlUtil.IDENTITY_MATRIX.clone(), orthoProjectM);
              programImage.updateMarkerInfo(info);
              programImage.drawFrame(GlUtil.IDENTITY_MATRIX);
            } else if (info.type == MarkerInfo.MarkType.MARK_ARROW.ordinal()) {
              // The arrow is placed in 3D with a copy of the SLAM model-view matrix and the SLAM
              // projection. Its model is loaded at the first arrow marker, and loading is tried
              // again on later frames until it succeeds.
              float[] rotationM = new float[16];
              System.arraycopy(mSlamInfo.mvMatrix, 0, rotationM, 0, 16);
              if (!gameArrow.isHasLoad()) {
                gameArrow.loadModel("models/jt3/jt3.gpb");
              }
              if (gameArrow.isHasLoad()) {
                gameArrow.updateMarkInfo(info, rotationM, mSlamInfo.projectMatrix);
                gameArrow.showGame();
                gameArrow.playAnim();
              }
            }
          }
          for (PlaneInfo info : mSlamInfo.plans) {
            // Each plane gets its own copy of mvMatrix, so the array inside mSlamInfo is not
            // handed out.
            float[] rotationM = new float[16];
            System.arraycopy(mSlamInfo.mvMatrix, 0, rotationM, 0, 16);
            program3dBrush.setMatrix(rotationM, mSlamInfo.projectMatrix);
            program3dBrush.updateMarkerInfo(info);
          }
          programIndex.resetIndex();
        } else {
          gameArrow.hideGame();
        }
      }
      // Advances the game on every rendered frame, whether or not game content was updated.
      Game.Instance().frame();
      // end draw slam

      glBindFramebuffer(GL_FRAMEBUFFER, 0);

      // Blits the finished colour buffer into the framebuffer at textureIds[1]; index 0 of that
      // array is the texture id passed on below.
      glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, frameBufferIds[1]);
      glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, textureIds[1]);
      // copy the rendered frame into the texture framebuffer
      GLES30.glBlitFramebuffer(0, 0, viewPortWidth, viewPortHeight, 0, 0, viewPortWidth, viewPortHeight, GL_COLOR_BUFFER_BIT, GLES30.GL_LINEAR);
      glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, 0);
      glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, 0);
      // One-shot capture: the request is cleared after its callback, so each takePicture call
      // yields one bitmap.
      if (takePicture != null) {
        glBindFramebuffer(GL_FRAMEBUFFER, textureIds[1]);
        int width = viewPortWidth;
        int height = viewPortHeight;
        // RGBA takes 4 bytes per pixel, so 1280x720 needs 3,686,400 bytes.
        ByteBuffer dataBuf = ByteBuffer.allocateDirect(width * height * 4);
        dataBuf.order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, width, height, GL_RGBA, GL_UNSIGNED_BYTE, dataBuf);
        dataBuf.rewind();

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(dataBuf);

        // glReadPixels returns rows bottom-up, so the bitmap is flipped vertically before it is
        // delivered.
        android.graphics.Matrix flipVerticalM = new android.graphics.Matrix();
        flipVerticalM.setScale(1, -1);
        Bitmap flippedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height,
            flipVerticalM, false);

        takePicture.onTakePicture(flippedBitmap);
        bmp.recycle();
        takePicture = null;
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
      }
      consumeTextureFrame(textureIds[0], mEglCore.getEglBaseContext(), viewPortWidth, viewPortHeight,
          frameTimestamp);

      // In YUV mode the rendered texture goes to the preview; in GLES mode the preview gets a
      // default bitmap instead.
      if (useYUVFrame) {
        drawToPreview(textureIds[0], mEglCore);
      } else {
        drawDefaultPreview(BitmapUtils.loadBitmap(LeiaBoxUtils.getContext(),R.layout.screensharing_default_preview));
      }

      lastFrameTime = now;
    }
  }

  public EglBase getEglCore() {
    return mEglCore;
  }

  /**
   * Under mLock and with the renderer's context current, latches the newest image into the OES
   * texture, then returns the texture. Failures are logged and the texture is returned anyway.
   */
  public SurfaceTexture getSurfaceTexture() {
    mLock.lock();
    try {
      mEglCore.makeCurrent();
      mSurfaceTexture.updateTexImage();
      mEglCore.detachCurrent();
    } catch (Exception e) {
      XLog.e(TAG,"getSurfaceTexture: " + e.getLocalizedMessage());
    }
    mLock.unlock();
    return mSurfaceTexture;
  }

  /**
   * Copies the caller's bytes and a clone of slamInfo, so the caller may reuse both after return.
   * The buffer is reallocated only when it is absent or the width or height changes, so
   * data.length must fit its dataSize capacity or put throws BufferOverflowException. If cloning
   * fails, the previous SLAM state stays.
   */
  public void inputVideoFrame(byte[] data, int dataSize, int width, int height, int top, int bottom, long timestamp, SlamInfo slamInfo) {
    mLock.lock();

    useYUVFrame = true;
    if (frameBuffer == null || frameWidth != width || frameHeight != height) {
      frameBuffer = ByteBuffer.allocateDirect(dataSize);
    }
    frameBuffer.position(0);
    frameBuffer.put(data);
    frameBuffer.position(0);
    frameWidth = width;
    frameHeight = height;
    frameTimestamp = timestamp;
    try {
      mSlamInfo = slamInfo.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }

    // Wakes run, which draws once it gets mLock back after this method unlocks.
    mNewFrameCond.signal();

    mLock.unlock();
  }

  /**
   * Draws synchronously on the caller's thread, unlike inputVideoFrame. Since updateTexImage is
   * called with mEglCore current, surfaceTexture must belong to a context that the renderer's
   * context shares. Any exception is logged and the lock is released.
   */
  public void inputVideoFrameGLES(SurfaceTexture surfaceTexture, int oesTextureId, float[] matrix, int width, int height, int top, int bottom, long timestamp) {
    mLock.lock();

    try {
      mEglCore.makeCurrent();

      useYUVFrame = false;
      frameWidth = width;
      frameHeight = height;
      frameTimestamp = timestamp;
      surfaceTexture.updateTexImage();
      surfaceTexture.getTransformMatrix(textureMatrix);

      draw();

      mEglCore.detachCurrent();
    } catch (Exception e) {
      XLog.e(TAG,"inputVideoFrameGLES: " + e.getLocalizedMessage());
    }
    mLock.unlock();
  }

  /**
   * Needs mEglCore current on the calling thread, as run ensures before it calls this. Releases
   * each program, then the EGL context, and last the shared game instance.
   */
  public void release() {
    XLog.i(TAG,"release");
    if (textureIds != null) {
      GLES20.glDeleteTextures(1, textureIds, 0);
      GLES20.glDeleteFramebuffers(1, textureIds, 1);
      GLES20.glDeleteRenderbuffers(1, textureIds, 2);
    }
    if (frameBufferIds != null) {
      GLES20.glDeleteRenderbuffers(1, frameBufferIds, 0);
      GLES20.glDeleteFramebuffers(1, frameBufferIds, 1);
      GLES20.glDeleteRenderbuffers(1, frameBufferIds, 2);
    }
    programPoints.release();
    programYUVFrame.release();
    programStatus.release();
    programCircle.release();
    programFailed.release();
    program3dBrush.release();
    programImage.release();
    programText.release();
    gameArrow.release();
    programIndex.release();
    programTextureOES.release();
    mEglCore.release();
    Game.Instance().release();
  }

  /**
   * Runs at raised priority (-10). Each pass waits for a frame signal: await releases mLock while
   * waiting and takes it back on waking, and finally releases it for the next pass. mHasStarted is
   * checked only between passes, so after stopRenderer the thread stays blocked until another
   * signal or an interrupt.
   */
  @Override
  public void run() {
    XLog.i(TAG,"start run" );
    android.os.Process.setThreadPriority(-10);

    while (mHasStarted) {
      try {
        mLock.lock();
        mNewFrameCond.await();
        // isInDrawing is true only while draw runs on this thread.
        isInDrawing.set(true);

        mEglCore.makeCurrent();
        draw();
        mEglCore.detachCurrent();

        isInDrawing.set(false);
      } catch (Exception e) {
        XLog.e(TAG,"run: " + e.getLocalizedMessage());

        // An interrupt ends the wait; GL resources are released on this thread with the context
        // made current, and the loop ends.
        if (e instanceof InterruptedException) {
          mEglCore.makeCurrent();
          release();
          break;
        }
      } finally {
        mLock.unlock();
      }
    }
    XLog.i(TAG,"leave run");
  }

  /**
   * Takes effect from the next draw call.
   */
  public void setInterval(int INTERVAL) {
    this.INTERVAL = INTERVAL;
  }

  public void startRenderer() {
    mHasStarted = true;
  }

  public void stopRenderer() {
    mHasStarted = false;
  }

  /**
   * Subclasses receive the rendered texture id on the drawing thread, with mEglCore current.
   */
  public abstract void drawToPreview(int textureId, EglBase eglCore);
  public abstract void drawDefaultPreview(Bitmap bitmap);
  public abstract void consumeTextureFrame(int textureId, EGLContext eglContext, int width, int height, long timestamp);

  public void takePicture(IMediaEngine.TakePicture takePicture) {
    this.takePicture = takePicture;
  }
}
