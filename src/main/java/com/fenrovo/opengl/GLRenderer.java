package com.fenrovo.opengl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs an engine on a GL surface: init when the surface is created, size and settings when it
 * changes, and a tick and a draw every frame.
 */
public class GLRenderer implements GLSurfaceView.Renderer {
	public OpenGLEngine engine;

	public GLRenderer(OpenGLEngine engine) {
		this.engine = engine;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		engine.init(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		engine.setSize(gl, width, height);
		engine.applySettings();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		engine.tick();
		engine.draw(gl);
	}
}
