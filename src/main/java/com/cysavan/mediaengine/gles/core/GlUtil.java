package com.cysavan.mediaengine.gles.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.miriren.common.utils.XLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * GL helpers shared by the programs: shader programs, textures and framebuffers.
 */
public class GlUtil {
    private static final String TAG = "GlUtil";

    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    private GlUtil() {
    }

    /**
     * Returns 0 when either shader does not compile or the program does not link.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader == 0 || pixelShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        checkGlError("glCreateProgram");
        if (program == 0) {
            XLog.e(TAG, "Could not create program");
            return 0;
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, pixelShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            XLog.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            XLog.e(TAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Logs a pending GL error for op; drawing goes on.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            XLog.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /**
     * One texture of the given target with linear filtering and edge clamping.
     */
    public static int[] createTextureObject(int textureTarget) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(textureTarget, textures[0]);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(textureTarget, 0);
        checkGlError("createTextureObject");
        return textures;
    }

    public static void deleteTextureObject(int textureId) {
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }

    /**
     * A 2D texture holding the bitmap, or 0 when the bitmap is null.
     */
    public static int createTexture(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        int textureId = createTextureObject(GLES20.GL_TEXTURE_2D)[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textureId;
    }

    /**
     * A texture of the image at assetPath, or 0 when the asset can't be read.
     */
    public static int createTextureFormAssets(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            int textureId = createTexture(bitmap);
            if (bitmap != null) {
                bitmap.recycle();
            }
            return textureId;
        } catch (IOException e) {
            XLog.e(TAG, "createTextureFormAssets " + assetPath + ": " + e.getMessage());
            return 0;
        }
    }

    /**
     * A framebuffer drawing into a texture: {texture, framebuffer, depth renderbuffer}.
     */
    public static int[] createFrameBuffer(int width, int height) {
        int[] ids = new int[3];
        ids[0] = createTextureObject(GLES20.GL_TEXTURE_2D)[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        int[] buffers = new int[1];
        GLES20.glGenFramebuffers(1, buffers, 0);
        ids[1] = buffers[0];
        GLES20.glGenRenderbuffers(1, buffers, 0);
        ids[2] = buffers[0];
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, ids[2]);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[1]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, ids[0], 0);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_RENDERBUFFER, ids[2]);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        checkGlError("createFrameBuffer");
        return ids;
    }

    /**
     * A 4x multisampled framebuffer for smooth marks, to be blitted into a texture framebuffer:
     * {color renderbuffer, framebuffer, depth renderbuffer}.
     */
    public static int[] createFrameBuffer2(int width, int height) {
        int[] ids = new int[3];
        int[] buffers = new int[2];
        GLES20.glGenRenderbuffers(2, buffers, 0);
        ids[0] = buffers[0];
        ids[2] = buffers[1];
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, ids[0]);
        GLES30.glRenderbufferStorageMultisample(GLES20.GL_RENDERBUFFER, 4, GLES30.GL_RGBA8, width, height);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, ids[2]);
        GLES30.glRenderbufferStorageMultisample(GLES20.GL_RENDERBUFFER, 4, GLES20.GL_DEPTH_COMPONENT16, width, height);
        GLES20.glGenFramebuffers(1, buffers, 0);
        ids[1] = buffers[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[1]);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_RENDERBUFFER, ids[0]);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_RENDERBUFFER, ids[2]);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        checkGlError("createFrameBuffer2");
        return ids;
    }
}
