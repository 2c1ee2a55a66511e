package com.fenrovo.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLU;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * The base of the scene engines. The camera sits at the origin looking down -z with a 45 degree
 * vertical field of view, so at depth d the visible height is d*0.415*2 (0.415 = tan 22.5 deg)
 * and the visible width is that times aspect.
 */
public class OpenGLEngine {
	public Context context;
	public Settings settings;
	public Drawables drawables = new Drawables();
	public ArrayList<Sprite> sprites = new ArrayList<Sprite>();
	public Random rand = new Random();
	public boolean initialized;
	public int counter;
	public int width, height;
	public float aspect = 1;
	public float farZ = 100;
	public float offsetX, offsetY;
	public float realOffsetX;
	public boolean benchmark;
	public int maxBenchmarks;
	public int benchmarks;
	public long benchmarkStart;

	public void start(Context context) {
		this.context = context;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	public void loadSettings() {
		settings.load();
	}

	public void applySettings() {
	}

	public void init(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glClearColor(0, 0, 0, 1);
	}

	public void setSize(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
		aspect = width / (float) height;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, 45, aspect, 0.1f, farZ);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	public void tick() {
		counter++;
	}

	/**
	 * Clears the frame. While benchmark is on, the frame rate of the first maxBenchmarks frames
	 * is logged.
	 */
	public void draw(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		if (benchmark && benchmarks < maxBenchmarks) {
			if (benchmarks++ == 0) {
				benchmarkStart = SystemClock.uptimeMillis();
			} else if (benchmarks == maxBenchmarks) {
				Log.d("opengl", "fps: " + 1000f * (benchmarks - 1) / Math.max(1, SystemClock.uptimeMillis() - benchmarkStart));
			}
		}
	}

	public Bitmap loadBitmap(int id, int size) {
		return loadBitmap(id, size, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Size -2 scales the bitmap down to powers of two, as ES 1.0 textures need.
	 */
	public Bitmap loadBitmap(int id, int size, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = config != null ? config : Bitmap.Config.ARGB_8888;
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), id, options);
		int w = Integer.highestOneBit(bmp.getWidth()), h = Integer.highestOneBit(bmp.getHeight());
		if (size == -2 && (w != bmp.getWidth() || h != bmp.getHeight())) {
			Bitmap scaled = Bitmap.createScaledBitmap(bmp, w, h, true);
			bmp.recycle();
			bmp = scaled;
		}
		return bmp;
	}

	/**
	 * Returns y at screen fraction p (0 bottom, 1 top) at depth z, raised by h/2 so that an object
	 * of height h stands on it.
	 */
	public float getY(float p, float z, float h) {
		return (p * 2 - 1) * Math.abs(z) * 0.415f + h * 0.5f;
	}

	public float getY(float p, float z, Plane plane) {
		return getY(p, z, plane.height);
	}

	/**
	 * Returns x at screen fraction p (0 left, 1 right) at depth z, moved right by half the plane's
	 * width.
	 */
	public float getX(float p, float z, Plane plane) {
		return (p * 2 - 1) * Math.abs(z) * 0.415f * aspect + plane.width * 0.5f;
	}

	public boolean isVisible(Sprite s) {
		return isVisible(s.x, s.y, s.z, s.plane.width, s.plane.height);
	}

	public boolean isVisible(float x, float y, float z, float objectWidth, float objectHeight) {
		return isVisible(x, y, z, objectWidth, objectHeight, realOffsetX, offsetY);
	}

	public boolean isVisible(float x, float y, float z, float objectWidth, float objectHeight, float offsx, float offsy) {
		float halfHeight = -z * 0.415f;
		return z < 0 && Math.abs(x - offsx) - objectWidth * 0.5f < halfHeight * aspect
				&& Math.abs(y - offsy) - objectHeight * 0.5f < halfHeight;
	}

	/**
	 * Draws the sprite's plane at its y and depth, stretched across the full visible width.
	 */
	public void fillDraw(GL10 gl, Sprite s) {
		gl.glLoadIdentity();
		gl.glTranslatef(0, s.y, s.z);
		gl.glScalef(Math.abs(s.z) * 0.415f * 2 * aspect / s.plane.width, 1, 1);
		s.plane.draw(gl);
	}

	public void setOffset(float offsetX, float offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public void swipe(float diffx, float dify) {
	}

	public void doubleTap(float x, float y) {
	}
}
