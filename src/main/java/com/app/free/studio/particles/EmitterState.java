/*
 * One mutable field that both sides read and write directly; the renderer creates the single
 * instance and reads it every frame.
 */
package com.app.free.studio.particles;

/** Shared between the emitter, which sets the speed, and the renderer, which passes it to the shader. */
public final class EmitterState {
    public float speed;
}
