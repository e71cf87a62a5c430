package org.hjav.encoder.gles;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Stand-in for the texture drawer of the org.hjav encoder library (not served by any registry):
 * draws an RGB texture on a full-viewport quad through GLES20, transformed by the given matrix.
 */
public class GlRectDrawer {
    private static final String VERTEX_SHADER =
            "uniform mat4 texMatrix;\n"
            + "attribute vec4 in_pos;\n"
            + "attribute vec4 in_tc;\n"
            + "varying vec2 interp_tc;\n"
            + "void main() {\n"
            + "  gl_Position = in_pos;\n"
            + "  interp_tc = (texMatrix * in_tc).xy;\n"
            + "}\n";
    private static final String RGB_FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 interp_tc;\n"
            + "uniform sampler2D rgb_tex;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(rgb_tex, interp_tc);\n"
            + "}\n";
    private static final FloatBuffer QUAD = floats(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f);
    private static final FloatBuffer TEX = floats(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f);

    private int program;

    public void drawRgb(int textureId, float[] texMatrix, int frameWidth, int frameHeight,
                        int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        if (program == 0) {
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, RGB_FRAGMENT_SHADER));
            GLES20.glLinkProgram(program);
        }
        GLES20.glUseProgram(program);
        int pos = GLES20.glGetAttribLocation(program, "in_pos");
        int tc = GLES20.glGetAttribLocation(program, "in_tc");
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, QUAD);
        GLES20.glEnableVertexAttribArray(tc);
        GLES20.glVertexAttribPointer(tc, 2, GLES20.GL_FLOAT, false, 0, TEX);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "texMatrix"), 1, false, texMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floats(float... values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
