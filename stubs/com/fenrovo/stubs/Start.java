/*
 * The start example: Robolectric is the Android host and never calls a GL renderer, so this opens
 * GLActivity and drives its renderer's callbacks with the RecordingGL stand-in, printing what each
 * frame drew, then shows the live wallpaper's engine and prints the page offsets that it took. Run it with the command in README.md; the test run leaves it out.
 */
package com.fenrovo.stubs;

import com.fenrovo.flowers.FlowerEngine;
import com.fenrovo.opengl.Sprite;
import com.fenrovo.orchids.GLActivity;
import com.fenrovo.orchids.OrchidEngine;
import com.fenrovo.orchids.OrchidWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() {
		GLActivity activity = Robolectric.buildActivity(GLActivity.class).setup().get();
		OrchidEngine engine = activity.engine;
		RecordingGL gl = new RecordingGL();
		activity.renderer.onSurfaceCreated(gl.gl, null);
		activity.renderer.onSurfaceChanged(gl.gl, 480, 800);
		for (int frame = 1; frame <= 3; frame++) {
			for (Sprite s : engine.sprites) s.visible = false;
			gl.calls.clear();
			activity.renderer.onDrawFrame(gl.gl);
			int flowers = 0, flowersDrawn = 0, grass = 0, grassDrawn = 0, bees = 0;
			for (Sprite s : engine.sprites) {
				if (s instanceof FlowerEngine.Flower) { flowers++; if (s.visible) flowersDrawn++; }
				if (s instanceof FlowerEngine.Grass) { grass++; if (s.visible) grassDrawn++; }
				if (s instanceof FlowerEngine.Particle) bees++;
			}
			System.out.printf("frame %d: flowers %d (%d drawn), grass %d in %d rows (%d drawn), bees %d, birds %d; %d planes drawn; flowerColor #%08x, horizonLevel %.3f%n",
					frame, flowers, flowersDrawn, grass, engine.fs.grassRowCount, grassDrawn, bees, engine.birds.size(),
					gl.count("glDrawArrays"), engine.flowerColor, engine.horizonLevel);
		}

		OrchidWallpaper.GLEngine wallpaper = (OrchidWallpaper.GLEngine) Robolectric.setupService(OrchidWallpaper.class).onCreateEngine();
		wallpaper.onCreate(wallpaper.getSurfaceHolder());
		wallpaper.renderer.onSurfaceCreated(gl.gl, null);
		wallpaper.renderer.onSurfaceChanged(gl.gl, 480, 800);
		wallpaper.onVisibilityChanged(true);
		for (float page = 0; page <= 1; page += 0.25f) {
			wallpaper.onOffsetsChanged(page, 0, 0.25f, 0, Math.round(page * 480), 0);
			wallpaper.renderer.onDrawFrame(gl.gl);
			System.out.printf("wallpaper page offset %.2f: offsetX %.3f, realOffsetX %.3f%n", page, wallpaper.renderer.engine.offsetX, wallpaper.renderer.engine.realOffsetX);
		}
	}
}
