package com.fenrovo.opengl;

/**
 * An object of the scene at a position, drawn with one of the planes registered for its class.
 * The natural order is by depth, farthest (most negative z) first.
 */
public class Sprite implements Comparable<Sprite> {
	public OpenGLEngine engine;
	public Plane plane;
	public float x, y, z;
	public float fade = 1;
	public float fadeStep;
	public boolean active = true;
	public boolean visible;

	public Sprite(OpenGLEngine engine) {
		this.engine = engine;
	}

	public void tick() {
	}

	/**
	 * Steps fade by fadeStep until it is fully opaque.
	 */
	public void fade() {
		fade += fadeStep;
		if (fade >= 1) {
			fade = 1;
			fadeStep = 0;
		}
	}

	public void generateRandomPlane() {
		Plane[] planes = engine.drawables.getPlanes(getClass());
		plane = planes[engine.rand.nextInt(planes.length)];
	}

	public void copy(Sprite copy) {
		copy.plane = plane;
		copy.x = x;
		copy.y = y;
		copy.z = z;
	}

	@Override
	public int compareTo(Sprite other) {
		return Float.compare(z, other.z);
	}
}
