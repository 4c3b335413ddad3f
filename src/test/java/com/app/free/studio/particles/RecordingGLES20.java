/*
 * A Robolectric shadow of GLES20 that records draw calls and attribute pointers in static
 * collections instead of calling GL. Tests read these collections and clear them.
 */
package com.app.free.studio.particles;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Records the draw and vertex attribute calls that the device's GL driver would get. */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {
    static final List<Integer> drawnVertices = new ArrayList<>();
    /** Per attribute location: the floats GL reads from, positioned at the attribute's first float. */
    static final Map<Integer, FloatBuffer> attributes = new HashMap<>();
    static final Map<Integer, Integer> strides = new HashMap<>();

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        // Only the vertex count is kept.
        drawnVertices.add(count);
    }

    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer buffer) {
        // The duplicate keeps the position the caller set, even if the caller moves its buffer
        // afterwards. The cast assumes every attribute is a float buffer.
        attributes.put(index, ((FloatBuffer) buffer).duplicate());
        strides.put(index, stride);
    }
}
