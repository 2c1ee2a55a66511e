package com.fenrovo.landscapewallpaper;

import android.graphics.Bitmap;

import com.fenrovo.opengl.OpenGLEngine;
import com.fenrovo.opengl.Plane;
import com.fenrovo.opengl.Sprite;
import com.kaleghis.game.Util;

import java.util.ArrayList;
import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

/**
 * A landscape under a sky whose light follows the clock, with birds flying across it.
 */
public class LandscapeEngine extends OpenGLEngine {
	
	public Plane square; // the sky
	// night, dawn, noon and dusk, 6 hours apart from midnight
	public Fader dayFader = new Fader(0xFF101830, 0xFFE09060, 0xFF80B8F0, 0xFFE07050);
	public int timer; // milliseconds since midnight
	public float horizonLevel; // screen fraction
	public boolean orientationChanged;
	public float birdsMinY, birdsMaxY; // screen fractions
	public float birdsNearZ, birdsFarZ; // depths
	public ArrayList<Bird> birds = new ArrayList<Bird>();
	
	@Override
	public void init(GL10 gl) {
		super.init(gl);
		square = new Plane(gl, null, 10, 10, 1, 1);
		drawables.clear(gl, Bird.class);
		Bitmap bmp = loadBitmap(R.drawable.crow1, -2);
		drawables.add(Bird.class, new Plane(gl, bmp, 0.8f, 0.8f, 1, 1));
		bmp.recycle();
	}
	
	/**
	 * orientationChanged tells whether an earlier size differs from this one.
	 */
	@Override
	public void setSize(GL10 gl, int width, int height) {
		orientationChanged = this.width != 0 && (width != this.width || height != this.height);
		super.setSize(gl, width, height);
	}
	
	@Override
	public void applySettings() {
		super.applySettings();
		int count = context.getResources().getInteger(R.integer.BirdCountDefault);
		if (birds.size() != count) {
			birds.clear();
			for (int i = 0; i < count; i++) {
				Bird b = new Bird(this);
				b.respawn(rand.nextFloat());
				birds.add(b);
			}
		}
	}
	
	@Override
	public void tick() {
		super.tick();
		Calendar c = Calendar.getInstance();
		setTime(((c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60 + c.get(Calendar.SECOND)) * 1000 + c.get(Calendar.MILLISECOND));
		// realOffsetX eases toward offsetX
		realOffsetX += (offsetX - realOffsetX) * 0.1f;
		for (Bird b : birds) {
			b.tick();
		}
	}
	
	public void setTime(int time) {
		timer = time;
		dayFader.fade(time);
	}
	
	@Override
	public void draw(GL10 gl) {
		super.draw(gl);
		gl.glLoadIdentity();
		gl.glTranslatef(square.x, square.y, square.z);
		square.setColor(dayFader.interval.getColor());
		square.draw(gl);
		for (Bird b : birds) {
			gl.glLoadIdentity();
			gl.glTranslatef(b.x - realOffsetX, b.y, b.z);
			b.plane.draw(gl);
		}
	}
	
	/**
	 * A bird flies to the right at a height and depth inside the bird bounds, and starts again
	 * from the left edge once it has left the view.
	 */
	public class Bird extends Sprite {
		public float speed;
		public float heightPercent; // place between birdsMinY and birdsMaxY
		
		public Bird(OpenGLEngine engine) {
			super(engine);
		}
		
		/**
		 * Starts the bird at fraction across (0 left edge, 1 right edge) of the view.
		 */
		public void respawn(float across) {
			generateRandomPlane();
			z = -(birdsNearZ + rand.nextFloat() * (birdsFarZ - birdsNearZ));
			x = realOffsetX + (across * 2 - 1) * halfWidth();
			heightPercent = rand.nextFloat();
			speed = 0.02f + rand.nextFloat() * 0.05f;
			placeY();
		}
		
		private float halfWidth() {
			return Math.abs(z) * 0.415f * aspect + plane.width;
		}
		
		private void placeY() {
			y = getY(birdsMinY + heightPercent * (birdsMaxY - birdsMinY), z, 0);
		}
		
		@Override
		public void tick() {
			x += speed;
			if (Math.abs(x - realOffsetX) > halfWidth()) {
				respawn(0);
			}
			placeY();
		}
	}
	
	/**
	 * Colours spread evenly over the day; interval holds the two around the time given to fade.
	 */
	public static class Fader {
		public int[] colors;
		public Interval interval = new Interval();
		
		public Fader(int... colors) {
			this.colors = colors;
		}
		
		public void fade(int time) {
			float span = 86400000f / colors.length;
			int i = (int) (time / span) % colors.length;
			interval.from = colors[i];
			interval.to = colors[(i + 1) % colors.length];
			interval.percent = (time - i * span) / span;
		}
	}
	
	public static class Interval {
		public int from, to;
		public float percent;
		
		public int getColor() {
			return Util.colorTransition(from, to, percent);
		}
	}
}
