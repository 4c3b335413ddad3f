package com.app.free.studio.particles;

import android.opengl.Matrix;

import java.util.Random;

/**
 * Emits particles around a fixed start point; each one is placed by a small random rotation of
 * that point and a random outward scale.
 */
public final class ParticleEmitter {
    private final EmitterState state;
    private final float angleRange;
    private final float scaleRange;
    private final Random random;
    private float[] rotationMatrix;
    private float[] startPosition;
    private float[] rotatedPosition;

    // The spread arguments are ignored; fixed ranges are used instead.
    public ParticleEmitter(EmitterState state, Vector3 pos, float spreadAngle, float spreadScale) {
        this.random = new Random();
        this.rotationMatrix = new float[16];
        // The w component stays 0, so multiplyMV applies only the rotation part of the matrix.
        this.startPosition = new float[4];
        this.rotatedPosition = new float[4];
        this.state = state;
        this.angleRange = 5.0F;
        this.scaleRange = 1.0F;
        this.startPosition[0] = pos.x;
        this.startPosition[1] = pos.y;
        this.startPosition[2] = pos.z;
    }

    // Emits a single particle regardless of the requested amount.
    public final void emit(ParticleBatch batch, float time, int amount) {
        for (int i = 0; i <= 0; i++) {
            // Angles are in degrees; with angleRange 5, each Euler angle falls in [-2.5, 2.5).
            Matrix.setRotateEulerM(this.rotationMatrix, 0, (this.random.nextFloat() - 0.5F) * this.angleRange, (this.random.nextFloat() - 0.5F) * this.angleRange, (this.random.nextFloat() - 0.5F) * this.angleRange);
            Matrix.multiplyMV(this.rotatedPosition, 0, this.rotationMatrix, 0, this.startPosition, 0);
            // The scale falls in [1, 2), so particles land between one and two times the start
            // vector's length.
            float scale = 1.0F + this.random.nextFloat() * this.scaleRange;
            Vector3 position = new Vector3(this.rotatedPosition[0] * scale, this.rotatedPosition[1] * scale, scale * this.rotatedPosition[2]);
            // The speed ends up in (-1.2, 0]. It is written into the shared state, so each emit
            // overwrites the previous value.
            this.state.speed = (1.2F * this.random.nextFloat());
            EmitterState emitterState = this.state;
            emitterState.speed = (-emitterState.speed);
            batch.addParticle(position, time);
        }
    }
}
