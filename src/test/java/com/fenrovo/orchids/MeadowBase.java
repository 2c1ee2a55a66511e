/*
 * Gives each test an opened activity whose engine has been initialised, sized and drawn once; of
 * picks the engine's sprites of a class.
 */
package com.fenrovo.orchids;

import com.fenrovo.opengl.Sprite;
import com.fenrovo.stubs.RecordingGL;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Opens GLActivity and runs its renderer on the GL stand-in as a 480 x 800 surface.
 */
public abstract class MeadowBase {
	RecordingGL gl = new RecordingGL();
	GLActivity activity;
	OrchidEngine engine;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(GLActivity.class).setup().get();
		engine = activity.engine;
		// Called in the order GLSurfaceView calls them, so the single frame also runs any queued
		// events.
		activity.renderer.onSurfaceCreated(gl.gl, null);
		activity.renderer.onSurfaceChanged(gl.gl, 480, 800);
		activity.renderer.onDrawFrame(gl.gl);
	}

	List<Sprite> of(Class<?> c) {
		List<Sprite> found = new ArrayList<Sprite>();
		for (Sprite s : engine.sprites) {
			if (c.isInstance(s)) found.add(s);
		}
		return found;
	}
}
