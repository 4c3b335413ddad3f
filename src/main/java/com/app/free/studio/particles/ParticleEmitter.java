/*
 * Spawns particles around a start point by rotating that point through random Euler angles and
 * pushing it outward by a random scale, then adds each particle to a ParticleBatch. Each spawn
 * also writes a new random non-positive speed into the shared EmitterState. After emit returns,
 * that state holds the speed drawn for the last particle.
 */
package com.app.free.studio.particles;

import android.opengl.Matrix;

import java.util.Random;

public final class ParticleEmitter {
    private final EmitterState state;
    private final float angleRange;
    private final float scaleRange;
    private final Random random;
    /**
     * Scratch arrays reused for every particle; the w of startPosition stays 0, so the matrix
     * product applies only rotation.
     */
    private float[] rotationMatrix;
    private float[] startPosition;
    private float[] rotatedPosition;

    public ParticleEmitter(EmitterState state, Vector3 pos, float spreadAngle, float spreadScale) {
        this.random = new Random();
        this.rotationMatrix = new float[16];
        this.startPosition = new float[4];
        this.rotatedPosition = new float[4];
        this.state = state;
        this.angleRange = spreadAngle;
        this.scaleRange = spreadScale;
        this.startPosition[0] = pos.x;
        this.startPosition[1] = pos.y;
        this.startPosition[2] = pos.z;
    }

    public final void emit(ParticleBatch batch, float time, int amount) {
        for (int i = 0; i < amount; i++) {
            // Angles are in degrees; each Euler angle falls in [-angleRange / 2, angleRange / 2).
            Matrix.setRotateEulerM(this.rotationMatrix, 0, (this.random.nextFloat() - 0.5F) * this.angleRange, (this.random.nextFloat() - 0.5F) * this.angleRange, (this.random.nextFloat() - 0.5F) * this.angleRange);
            Matrix.multiplyMV(this.rotatedPosition, 0, this.rotationMatrix, 0, this.startPosition, 0);
            // The scale falls in [1, 1 + scaleRange), so particles land at least the start
            // vector's length away.
            float scale = 1.0F + this.random.nextFloat() * this.scaleRange;
            Vector3 position = new Vector3(this.rotatedPosition[0] * scale, this.rotatedPosition[1] * scale, scale * this.rotatedPosition[2]);
            // The speed ends in (-1.2, 0].
            this.state.speed = 1.2F * this.random.nextFloat();
            this.state.speed = -this.state.speed;
            batch.addParticle(position, time);
        }
    }
}
