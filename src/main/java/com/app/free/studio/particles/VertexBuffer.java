/*
 * Wraps a vertex array in a direct, native-order float buffer that GL reads as a client-side
 * attribute array, with slices re-uploaded on demand.
 */
package com.app.free.studio.particles;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class VertexBuffer {
    private final FloatBuffer buffer;

    public VertexBuffer(float[] vertices) {
        // Four bytes per float; the initial contents are copied in.
        buffer = ByteBuffer.allocateDirect(vertices.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertices);
    }

    public final void bindAttribute(int offset, int location, int size, int stride) {
        ((Buffer) buffer).position(offset);
        // GL reads the attribute from the buffer's current position, so the position is set to the
        // float offset first and reset to 0 afterward; stride is in bytes.
        GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, stride, buffer);
        GLES20.glEnableVertexAttribArray(location);
        ((Buffer) buffer).position(0);
    }

    public final void uploadVertices(float[] vertices, int offset, int count) {
        ((Buffer) buffer).position(offset);
        // Writes count floats at the same float offset as in the source array.
        buffer.put(vertices, offset, count);
        ((Buffer) buffer).position(0);
    }
}
