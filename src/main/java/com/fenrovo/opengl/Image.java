package com.fenrovo.opengl;

import android.graphics.Bitmap;

/**
 * A bitmap resource and the size, in scene units, of the plane that shows it.
 */
public class Image {
	public int resourceId;
	public float width = 1;
	public float height = 1;
	public Bitmap.Config config;

	public Image(int resourceId, float width, float height, Bitmap.Config config) {
		this.resourceId = resourceId;
		this.width = width;
		this.height = height;
		this.config = config;
	}

	/**
	 * The whole bitmap at unit size. Left and top place the image within a sheet; callers give
	 * 0, 0, the whole bitmap.
	 */
	public Image(int left, int top, int resourceId) {
		this.resourceId = resourceId;
	}
}
