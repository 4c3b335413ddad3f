/*
 * Creates the GL view with an OpenGL ES 2.0 context and the particle renderer, then forwards pause
 * and resume to it. GLSurfaceView needs those calls to stop and restart its render thread along
 * with the activity.
 */
package com.app.free.studio.lockscreen;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.app.free.studio.customer.PageLayout;
import com.app.free.studio.money.locker.R;
import com.app.free.studio.particles.ParticleRenderer;

/**
 * The lock screen: page 0 is the code page, page 1 the home page with the particles, on which
 * it opens.
 */
public class LockScreenActivity extends Activity {
	private GLSurfaceView particles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_screen);
		particles = findViewById(R.id.particles);
		// The client version has to be set before setRenderer starts the render thread.
		particles.setEGLContextClientVersion(2);
		particles.setRenderer(new ParticleRenderer());
		((PageLayout) findViewById(R.id.pages)).showPage(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		particles.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		particles.onResume();
	}
}
