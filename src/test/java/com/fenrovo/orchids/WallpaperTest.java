/*
 * Robolectric tests of the live wallpaper engine, set up by hand on a 480 by 800 surface and drawn
 * with the recording GL. They check that launcher page offsets scroll the field only while swipe
 * scroll is off. They also check that a setting changed in the activity reaches the wallpaper once
 * it becomes visible again.
 */
package com.fenrovo.orchids;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest extends MeadowBase {

	OrchidWallpaper.GLEngine showWallpaper() {
		OrchidWallpaper.GLEngine wallpaper = (OrchidWallpaper.GLEngine) Robolectric.setupService(OrchidWallpaper.class).onCreateEngine();
		wallpaper.onCreate(wallpaper.getSurfaceHolder());
		wallpaper.renderer.onSurfaceCreated(gl.gl, null);
		wallpaper.renderer.onSurfaceChanged(gl.gl, 480, 800);
		wallpaper.onVisibilityChanged(true);
		wallpaper.renderer.onDrawFrame(gl.gl);
		return wallpaper;
	}

	@Test
	public void pageOffsetsMoveTheFieldUnlessSwipeScrollIsOn() {
		OrchidWallpaper.GLEngine wallpaper = showWallpaper();
		OrchidEngine meadow = (OrchidEngine) wallpaper.renderer.engine;
		// An offset of 0.5 with a 0.25 step is the middle page. At a scrollSpeed of 100 the
		// expected offsetX is 0.5*5 = 2.5.
		wallpaper.onOffsetsChanged(0.5f, 0, 0.25f, 0, 240, 0);
		wallpaper.renderer.onDrawFrame(gl.gl);
		assertEquals(0.5f * 5 * meadow.fs.scrollSpeed / 100f, meadow.offsetX, 1e-5);

		((CheckBox) activity.findViewById(R.id.cbSwipeScroll)).setChecked(true);
		// The wallpaper becomes visible again before the new offset arrives, and offsetX must keep
		// its earlier value.
		wallpaper.onVisibilityChanged(true);
		wallpaper.onOffsetsChanged(1, 0, 0.25f, 0, 480, 0);
		wallpaper.renderer.onDrawFrame(gl.gl);
		assertEquals(0.5f * 5 * meadow.fs.scrollSpeed / 100f, meadow.offsetX, 1e-5);
	}

	@Test
	public void settingSavedInTheActivityReachesTheWallpaperWhenVisible() {
		OrchidWallpaper.GLEngine wallpaper = showWallpaper();
		OrchidEngine meadow = (OrchidEngine) wallpaper.renderer.engine;
		// The checkbox is changed while the wallpaper is hidden, so only the visibility change can
		// carry it over.
		wallpaper.onVisibilityChanged(false);
		((CheckBox) activity.findViewById(R.id.cbSilhouette)).setChecked(true);
		wallpaper.onVisibilityChanged(true);
		wallpaper.renderer.onDrawFrame(gl.gl);
		assertTrue(meadow.fs.silhouette);
		assertEquals(Color.BLACK, meadow.flowerColor);
	}
}
