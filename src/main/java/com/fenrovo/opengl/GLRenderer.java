package com.fenrovo.opengl;

import android.opengl.GLSurfaceView;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs an engine on a GL surface: init when the surface is created, size and settings when it
 * changes, and every frame the queued events, a tick and a draw.
 */
public class GLRenderer implements GLSurfaceView.Renderer {
	public OpenGLEngine engine;
	private final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<Runnable>();

	public GLRenderer(OpenGLEngine engine) {
		this.engine = engine;
	}

	/**
	 * Runs the event on the GL thread before the next frame.
	 */
	public void queueEvent(Runnable event) {
		events.add(event);
	}

	/**
	 * Loads and applies the saved settings on the GL thread before the next frame.
	 */
	public void reloadSettings() {
		queueEvent(() -> {
			engine.loadSettings();
			engine.applySettings();
		});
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
		for (Runnable event; (event = events.poll()) != null; ) {
			event.run();
		}
		engine.tick();
		engine.draw(gl);
	}
}
