/*
 * Robolectric tests of the particle code. They read what it hands to GL through the
 * RecordingGLES20 shadow rather than rendering anything. The shadow's collections are static and
 * shared by all tests, so forgetCalls empties them before each test. The tests check that each
 * particle draws six vertices and read back per-vertex attribute floats by location.
 */
package com.app.free.studio.particles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.FloatBuffer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class ParticleTest {

    @Before
    public void forgetCalls() {
        RecordingGLES20.drawnVertices.clear();
        RecordingGLES20.attributes.clear();
    }

    /** Float number `component` of the attribute at `location`, for vertex `vertex`. */
    private static float read(int location, int vertex, int component) {
        FloatBuffer buffer = RecordingGLES20.attributes.get(location);
        // The stride is in bytes, so dividing by 4 gives floats per vertex. With a stride of 32,
        // vertex 2 starts at position + 16.
        return buffer.get(buffer.position() + vertex * RecordingGLES20.strides.get(location) / 4 + component);
    }

    @Test
    public void eachFrameEmitsParticlesAndDrawsSixVerticesForEach() {
        ParticleRenderer renderer = new ParticleRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 470);
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        int first = RecordingGLES20.drawnVertices.get(0);
        assertTrue(first > 0 && first % 6 == 0);
        // The second frame draws twice as many vertices, so the first frame's particles stay and
        // an equal number is added.
        assertEquals(2 * first, (int) RecordingGLES20.drawnVertices.get(1));
    }

    @Test
    public void emittedParticlesCarryTheirCentreTimeAndAnOffsetAwayFromZero() {
        EmitterState state = new EmitterState();
        ParticleBatch batch = new ParticleBatch(300);
        new ParticleEmitter(state, new Vector3(0.5f, 0.25f, 0f), 0f, 0f).emit(batch, 7f, 300);
        batch.bindAttributes(0, 1, 2, 3, 4, 5);
        batch.draw();
        // 300 particles of six vertices each.
        assertEquals(1800, (int) RecordingGLES20.drawnVertices.get(0));
        for (int vertex = 0; vertex < 1800; vertex++) {
            // Locations follow bindAttributes: 1 holds the centre, 2 the emit time 7, and 5 an
            // offset at least 0.2 from zero.
            assertEquals(0.5f, read(1, vertex, 0), 1e-6f);
            assertEquals(0.25f, read(1, vertex, 1), 1e-6f);
            assertEquals(7f, read(2, vertex, 0), 0f);
            assertTrue(Math.abs(read(5, vertex, 0)) >= 0.2f);
        }
        assertTrue(state.speed <= 0f && state.speed > -1.2f);
    }

    @Test
    public void aFullBatchTakesNoMore() {
        ParticleBatch batch = new ParticleBatch(2);
        new ParticleEmitter(new EmitterState(), new Vector3(0f, 1f, 0f), 5f, 1f).emit(batch, 0f, 5);
        batch.draw();
        // The batch of 2 takes only 2 of the 5 particles, giving 12 vertices.
        assertEquals(12, (int) RecordingGLES20.drawnVertices.get(0));
    }
}
