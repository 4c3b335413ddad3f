/*
 * Stores up to capacity particles as textured quads in one interleaved float array, mirrored into
 * a native buffer for GL drawing. addParticle writes six vertices of 15 floats for each particle,
 * together with a random movement triple, and uploads only that slice. bindAttributes points six
 * shader attributes into the interleaved layout. draw then issues one triangle call for all stored
 * particles and relies on the pointers that bindAttributes set.
 */
package com.app.free.studio.particles;

import android.opengl.GLES20;

import java.util.Random;

public final class ParticleBatch {
    private final float[] vertices;
    private final int capacity;
    private final VertexBuffer vertexBuffer;
    /**
     * count is the number of stored particles, capped at capacity; emitCount counts every
     * addParticle call, including calls refused because the batch was full.
     */
    private int count;
    private int emitCount;
    private Random random;

    public ParticleBatch(int capacity) {
        this.random = new Random();
        // 90 floats per particle: 6 vertices of 15 floats each.
        this.vertices = new float[capacity * 15 * 6];
        this.vertexBuffer = new VertexBuffer(this.vertices);
        this.capacity = capacity;
    }

    public final void addParticle(Vector3 pos, float time) {
        float mx = 0.2F;
        // Until the batch fills, emitCount equals count here, so offset stays inside the array;
        // once the batch is full, calls only advance emitCount and return.
        int offset = this.emitCount * 15 * 6;
        this.emitCount += 1;
        if (this.count >= this.capacity) {
            return;
        }
        this.count += 1;
        // Two triangles covering a 2.4 by 1.2 quad in the z=0 plane, centered on the origin.
        float[] corners = {
                -1.2F, 0.6F, 0.0F, -1.2F, -0.6F, 0.0F, 1.2F,
                -0.6F, 0.0F, -1.2F, 0.6F, 0.0F, 1.2F, -0.6F,
                0.0F, 1.2F, 0.6F, 0.0F
        };
        float[] textureCoord = {
                0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F,
                0.0F, 1.0F, 1.0F, 1.0F, 0.0F
        };
        float[] normals = {-1.0F, 0.0F, 0.0F};
        float my;
        float ms;

        mx = this.random.nextFloat() * 5.0f;
        if (random.nextBoolean()) {
            mx = -mx;
        }
        // mx is kept at a magnitude of at least 0.2, so 0.1 becomes 0.2 and -0.15 becomes -0.2; my
        // lies in (-5, 5) and ms in (-90, 90), with no minimum.
        if (mx >= 0.0f && mx < 0.2f) {
            mx = 0.2f;
        } else if (mx < 0.0f && mx >= -0.2f) {
            mx = -0.2f;
        }
        my = this.random.nextFloat() * 5.0f;
        if (random.nextBoolean()) my = -my;
        ms = this.random.nextFloat() * 90.0f;
        if (random.nextBoolean()) ms = -ms;

        // six vertices of 15 floats each
        int index = offset;
        // Per vertex: corner xyz, center, time, texcoord, normal, then the movement triple mx, my,
        // ms, at float offsets 0, 3, 6, 7, 9 and 12.
        for (int j = 0; j <= 5; j++) {
            this.vertices[index++] = corners[(j * 3 + 0)];
            this.vertices[index++] = corners[(j * 3 + 1)];
            this.vertices[index++] = corners[(j * 3 + 2)];
            this.vertices[index++] = pos.x;
            this.vertices[index++] = pos.y;
            this.vertices[index++] = pos.z;
            this.vertices[index++] = time;
            this.vertices[index++] = textureCoord[(2 * j + 0)];
            this.vertices[index++] = textureCoord[(2 * j + 1)];
            this.vertices[index++] = normals[0];
            this.vertices[index++] = normals[1];
            this.vertices[index++] = normals[2];
            this.vertices[index++] = mx;
            this.vertices[index++] = my;
            this.vertices[index++] = ms;
        }

        // Only this particle's 90 floats are copied to the native buffer.
        this.vertexBuffer.uploadVertices(this.vertices, offset, 15 * 6);
    }

    public final void bindAttributes(int a_Position, int a_Center, int a_Time, int a_Texcoord, int a_Direction, int a_Offset) {
        // Offsets are in floats and the stride of 60 bytes is one 15-float vertex; a_Direction
        // reads the normal slot and a_Offset reads the movement triple.
        this.vertexBuffer.bindAttribute(0, a_Position, 3, 60);
        this.vertexBuffer.bindAttribute(3, a_Center, 3, 60);
        this.vertexBuffer.bindAttribute(6, a_Time, 1, 60);
        this.vertexBuffer.bindAttribute(7, a_Texcoord, 2, 60);
        this.vertexBuffer.bindAttribute(9, a_Direction, 3, 60);
        this.vertexBuffer.bindAttribute(12, a_Offset, 3, 60);
    }

    /**
     * Six vertices are drawn per stored particle, and only the first count particles are drawn.
     */
    public final void draw() {
        if (this.count > 0)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.count * 6);
    }
}
