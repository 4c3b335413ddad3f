/*
 * Everything runs on the GL thread. onSurfaceCreated builds the program, looks up the attribute
 * and uniform locations and makes a fresh batch and emitter. onSurfaceChanged sets the projection.
 * onDrawFrame lets the emitter add particles, then draws the whole batch with the current time and
 * the speed from the shared EmitterState. Nothing here moves a particle itself; every position is
 * worked out in the shader from the elapsed time.
 */
package com.app.free.studio.particles;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the particles of the home page. Each frame emits a few particles into a fixed batch; the
 * vertex shader moves each one from its centre by its offset over its age and turns it by its spin.
 */
public final class ParticleRenderer implements GLSurfaceView.Renderer {
    private static final int CAPACITY = 400;
    private static final int PER_FRAME = 2;
    /**
     * Age wraps every 4 seconds, so a particle's life falls from 1 to 0 over 4 seconds and then
     * starts again. The spin turns a_Offset.z degrees per second. The centre drifts by a_Offset.xy
     * * 0.1 per second in the plane and by u_Speed per second in depth, plus a fixed nudge of
     * a_Direction * 0.01. Quad corners are scaled by 0.03 before being added to the centre.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 u_Matrix; uniform float u_Time; uniform float u_Speed;\n"
            + "attribute vec3 a_Position; attribute vec3 a_Center; attribute float a_Time;\n"
            + "attribute vec2 a_Texcoord; attribute vec3 a_Direction; attribute vec3 a_Offset;\n"
            + "varying vec2 v_Texcoord; varying float v_Life;\n"
            + "void main() {\n"
            + "  float age = mod(u_Time - a_Time, 4.0);\n"
            + "  float spin = radians(a_Offset.z * age);\n"
            + "  vec2 corner = mat2(cos(spin), sin(spin), -sin(spin), cos(spin)) * a_Position.xy * 0.03;\n"
            + "  vec3 center = a_Center + vec3(a_Offset.xy * 0.1, u_Speed) * age + a_Direction * 0.01;\n"
            + "  v_Texcoord = a_Texcoord; v_Life = 1.0 - age / 4.0;\n"
            + "  gl_Position = u_Matrix * vec4(center.xy + corner, center.z, 1.0);\n"
            + "}\n";
    /**
     * Alpha is the life times a radial falloff that is 1 at the quad's centre and 0 half a texture
     * unit away, so each quad shows as a round glow that dims with age.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float; varying vec2 v_Texcoord; varying float v_Life;\n"
            + "void main() {\n"
            + "  float fade = 1.0 - 2.0 * distance(v_Texcoord, vec2(0.5));\n"
            + "  gl_FragColor = vec4(1.0, 0.85, 0.3, fade * v_Life);\n"
            + "}\n";
    /**
     * The order matters: bindAttributes receives the looked-up locations in exactly this order.
     */
    private static final String[] ATTRIBUTES = {"a_Position", "a_Center", "a_Time", "a_Texcoord", "a_Direction", "a_Offset"};
    private final int[] attributes = new int[ATTRIBUTES.length];
    private final float[] projection = new float[16];
    private final EmitterState state = new EmitterState();
    /**
     * The shader's time zero is when the renderer was constructed, not when the surface was
     * created.
     */
    private final long startTime = System.nanoTime();
    private ParticleBatch batch;
    private ParticleEmitter emitter;
    private int program;
    private int matrixLocation;
    private int timeLocation;
    private int speedLocation;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            attributes[i] = GLES20.glGetAttribLocation(program, ATTRIBUTES[i]);
        }
        matrixLocation = GLES20.glGetUniformLocation(program, "u_Matrix");
        timeLocation = GLES20.glGetUniformLocation(program, "u_Time");
        speedLocation = GLES20.glGetUniformLocation(program, "u_Speed");
        GLES20.glEnable(GLES20.GL_BLEND);
        // Additive blending: the source, weighted by its alpha, is added to what is already there,
        // so overlapping particles brighten rather than hide each other.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        // The batch and emitter are remade with every new surface, alongside the program they are
        // drawn with.
        batch = new ParticleBatch(CAPACITY);
        emitter = new ParticleEmitter(state, new Vector3(0f, 0.3f, 0f), 60f, 1f);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        float aspect = (float) width / height;
        // y always spans -1 to 1 and x spans plus or minus the aspect, so a unit is the same
        // length on both axes; 1080 x 1920 gives x from -0.5625 to 0.5625.
        Matrix.orthoM(projection, 0, -aspect, aspect, -1f, 1f, -1f, 1f);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Seconds since construction, passed both to the emitter and to u_Time, so both see the
        // same clock.
        float time = (System.nanoTime() - startTime) / 1e9f;
        emitter.emit(batch, time, PER_FRAME);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // glUniform calls act on the program in use, so it must be bound before the uniforms below
        // are set.
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, projection, 0);
        GLES20.glUniform1f(timeLocation, time);
        GLES20.glUniform1f(speedLocation, state.speed);
        batch.bindAttributes(attributes[0], attributes[1], attributes[2], attributes[3], attributes[4], attributes[5]);
        batch.draw();
    }
}
