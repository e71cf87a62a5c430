package com.cysavan.mediaengine.gles.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * The vertex data of a program in native-order buffers: positions (coordsPerVertex floats each),
 * texture coordinates, per-vertex colours and triangle indices. Buffers grow when an update needs
 * more room.
 */
public class Drawable2d {
    private final int coordsPerVertex;
    private FloatBuffer vertexArray;
    private FloatBuffer texCoordArray;
    private FloatBuffer colorArray;
    private ShortBuffer indicesArray;
    private int vertexCount;
    private int indicesCount;

    public Drawable2d(int coordsPerVertex) {
        this.coordsPerVertex = coordsPerVertex;
    }

    public FloatBuffer vertexArray() {
        return vertexArray;
    }

    public FloatBuffer texCoordArray() {
        return texCoordArray;
    }

    public FloatBuffer colorArray() {
        return colorArray;
    }

    public ShortBuffer indicesArray() {
        return indicesArray;
    }

    public int vertexCount() {
        return vertexCount;
    }

    public int indicesCount() {
        return indicesCount;
    }

    public void updateVertexArray(float[] array) {
        vertexArray = fill(vertexArray, array);
        vertexCount = array.length / coordsPerVertex;
    }

    public void updateTexCoordArray(float[] array) {
        texCoordArray = fill(texCoordArray, array);
    }

    public void updateColorArray(float[] array) {
        colorArray = fill(colorArray, array);
    }

    public void updateIndicesArray(short[] array) {
        if (indicesArray == null || indicesArray.capacity() < array.length) {
            indicesArray = ByteBuffer.allocateDirect(array.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        }
        indicesArray.clear();
        indicesArray.put(array);
        indicesArray.flip();
        indicesCount = array.length;
    }

    private static FloatBuffer fill(FloatBuffer buffer, float[] array) {
        if (buffer == null || buffer.capacity() < array.length) {
            buffer = ByteBuffer.allocateDirect(array.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        buffer.clear();
        buffer.put(array);
        buffer.flip();
        return buffer;
    }
}
