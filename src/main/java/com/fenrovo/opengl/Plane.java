/*
 * Builds a textured or plain rectangle for GL ES 1.0 and draws it as a four-corner triangle strip.
 * The constructor uploads the bitmap and fixes the texture coordinates, and setSize rebuilds the
 * corners. Building with a bitmap, and drawing, need the GL context current.
 */
package com.fenrovo.opengl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A rectangle centred on its origin, textured with a bitmap (or plain when the bitmap is null) and
 * tinted by its colour and alpha.
 */
public class Plane {
	public float x, y, z;
	public float width, height;
	public float origWidth, origHeight;
	public float alpha = 1;
	public int color = Color.WHITE;
	public int resourceId;
	/**
	 * GL name of the texture, or 0 when no bitmap was given; draw and Drawables.clear both treat 0
	 * as none.
	 */
	public int texture;
	private FloatBuffer vertices;
	private FloatBuffer texCoords;

	public Plane(GL10 gl, Bitmap bmp, float width, float height, int repeatX, int repeatY) {
		this(gl, bmp, 0, width, height, repeatX, repeatY);
	}

	public Plane(GL10 gl, Bitmap bmp, int resourceId, float width, float height, int repeatX, int repeatY) {
		this.resourceId = resourceId;
		origWidth = width;
		origHeight = height;
		setSize(width, height);
		// Corners in the same order as the vertices, bottom-left first. t = 0 at the top edge
		// keeps the bitmap upright, and repeatX 3 runs s from 0 to 3, so GL_REPEAT tiles it three
		// times.
		texCoords = buffer(0, repeatY, repeatX, repeatY, 0, 0, repeatX, 0);
		if (bmp != null) {
			int[] names = new int[1];
			gl.glGenTextures(1, names, 0);
			texture = names[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		}
	}

	private static FloatBuffer buffer(float... values) {
		// Direct, native-order memory as GL pointer calls need, 4 bytes per float; position 0
		// rewinds after put so GL reads from the first value.
		FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		b.put(values).position(0);
		return b;
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		// Width 0.8 gives x from -0.4 to 0.4.
		vertices = buffer(-width / 2, -height / 2, width / 2, -height / 2, -width / 2, height / 2, width / 2, height / 2);
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Draws at the current model view matrix. Bitmap textures hold premultiplied alpha, so the
	 * tint is premultiplied too.
	 */
	public void draw(GL10 gl) {
		// Colour 0x80FF0000 at alpha 1 gives a of about 0.502 and glColor4f(0.502, 0, 0, 0.502).
		float a = alpha * Color.alpha(color) / 255f;
		gl.glColor4f(Color.red(color) / 255f * a, Color.green(color) / 255f * a, Color.blue(color) / 255f * a, a);
		// Texture state is global, so each draw sets or clears it rather than relying on the last
		// plane drawn.
		if (texture != 0) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		} else {
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
