package com.fenrovo.opengl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * The planes of the scene, registered under the sprite class that draws them.
 */
public class Drawables {
	public Map<Class<?>, ArrayList<Plane>> planes = new LinkedHashMap<Class<?>, ArrayList<Plane>>();

	public void add(Class<?> c, Plane plane) {
		planes.computeIfAbsent(c, k -> new ArrayList<Plane>()).add(plane);
	}

	/**
	 * Removes the planes registered under c and frees their textures.
	 */
	public void clear(GL10 gl, Class<?> c) {
		ArrayList<Plane> removed = planes.remove(c);
		if (removed != null) {
			for (Plane p : removed) {
				if (p.texture != 0) gl.glDeleteTextures(1, new int[] { p.texture }, 0);
			}
		}
	}

	public int getModelCount(Class<?> c) {
		return getPlanes(c).length;
	}

	/**
	 * Returns the planes registered under c and under its subclasses.
	 */
	public Plane[] getPlanes(Class<?> c) {
		ArrayList<Plane> found = new ArrayList<Plane>();
		for (Map.Entry<Class<?>, ArrayList<Plane>> e : planes.entrySet()) {
			if (c.isAssignableFrom(e.getKey())) found.addAll(e.getValue());
		}
		return found.toArray(new Plane[0]);
	}
}
