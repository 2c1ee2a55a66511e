/*
 * Checks the opened meadow scene: what is planted and drawn, how a tick moves flowers and bees,
 * that birds keep to their bounds, how flower colour follows the time and silhouette, and that an
 * orientation change replants.
 */
package com.fenrovo.orchids;

import static org.junit.Assert.*;

import android.graphics.Color;

import com.fenrovo.flowers.FlowerEngine;
import com.fenrovo.landscapewallpaper.LandscapeEngine;
import com.fenrovo.opengl.Plane;
import com.fenrovo.opengl.Sprite;
import com.kaleghis.game.Util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeadowTest extends MeadowBase {

	@Test
	public void openingPlantsAndDrawsTheMeadow() {
		Plane[] planes = engine.drawables.getPlanes(FlowerEngine.Flower.class);
		int[] ids = new int[planes.length];
		for (int i = 0; i < planes.length; i++) ids[i] = planes[i].resourceId;
		// getPlanes keeps registration order, so the ids must come back in orchid order.
		assertArrayEquals(new int[] { R.drawable.orchid1, R.drawable.orchid2, R.drawable.orchid3, R.drawable.orchid4 }, ids);
		assertFalse(of(FlowerEngine.Flower.class).isEmpty());
		Set<Integer> rows = new HashSet<Integer>();
		for (Sprite g : of(FlowerEngine.Grass.class)) rows.add(((FlowerEngine.Grass) g).row);
		assertEquals(15, rows.size());
		assertEquals(engine.fs.particleCount, of(FlowerEngine.Particle.class).size());
		assertTrue(engine.fs.particleCount > 0);
		assertFalse(engine.birds.isEmpty());
		// Each Plane.draw makes one glDrawArrays, so more calls than flowers means other planes
		// were drawn too.
		assertTrue(gl.count("glDrawArrays") > of(FlowerEngine.Flower.class).size());
		assertEquals(11, engine.fs.swayLevel);
	}

	@Test
	public void tickSwaysFlowersRespawnsBeesAndSortsByDepth() {
		FlowerEngine.Flower f = (FlowerEngine.Flower) of(FlowerEngine.Flower.class).get(0);
		FlowerEngine.Particle bee = (FlowerEngine.Particle) of(FlowerEngine.Particle.class).get(0);
		// Positive z is behind the camera, where isVisible is false.
		bee.z = 1;
		engine.tick();
		assertEquals(Math.sin((engine.counter + f.swayOffset) * f.swaySpeed), f.sway, 1e-5);
		assertEquals(-35, bee.z, 0);
		// a bee that the scroll leaves behind is shifted with the view, not respawned
		bee.xBaseDir = bee.yBaseDir = bee.zBaseDir = bee.xDir = bee.yDir = bee.zDir = 0;
		bee.x = engine.realOffsetX + 2;
		bee.y = 0;
		bee.z = -10;
		float lastOffsetX = engine.realOffsetX;
		engine.setOffset(lastOffsetX + 100, 0);
		engine.tick();
		assertEquals(-10, bee.z, 0);
		// At 480 x 800, aspect is 0.6, so the expected x is lastOffsetX + 8.
		assertEquals(lastOffsetX + 2 + 10 * engine.aspect, bee.x, 1e-4);
		for (int i = 1; i < engine.sprites.size(); i++) {
			// Sprites must be ordered farthest first, as Sprite.compareTo orders by z.
			assertTrue(engine.sprites.get(i - 1).z <= engine.sprites.get(i).z);
		}
	}

	@Test
	public void birdsStayInsideTheirBounds() {
		for (int i = 0; i < 3000; i++) {
			engine.tick();
			engine.draw(gl.gl);
		}
		for (LandscapeEngine.Bird b : engine.birds) {
			assertTrue(-b.z >= engine.birdsNearZ && -b.z <= engine.birdsFarZ);
			float p = engine.getYPercent(b.y, b.z);
			// 1e-4 allows for float rounding when y is turned back into a screen fraction.
			assertTrue(p >= engine.birdsMinY - 1e-4 && p <= engine.birdsMaxY + 1e-4);
			// The same bound as Bird.halfWidth, past which tick respawns the bird at the left
			// edge.
			assertTrue(Math.abs(b.x - engine.realOffsetX) <= -b.z * 0.415f * engine.aspect + b.plane.width);
		}
	}

	@Test
	public void flowerColorFollowsTheTimeAndSilhouette() {
		assertEquals(Color.RED, Util.colorTransition(Color.RED, Color.BLUE, 0));
		// At 0.5, the channel going 255 to 0 and the one going 0 to 255 both round 127.5 up to
		// 128, and alpha stays 255.
		assertEquals(Color.rgb(128, 0, 128), Util.colorTransition(Color.RED, Color.BLUE, 0.5f));
		engine.setTime(12 * 3600000);
		engine.initFlowerDraw();
		assertEquals(Color.WHITE, engine.flowerColor);
		engine.setTime(3 * 3600000);
		engine.initFlowerDraw();
		int light = engine.dayFader.interval.getColor();
		assertNotEquals(Color.WHITE, light);
		// At 3 hours the light is not white, and the flower colour is white moved 70 percent
		// toward it.
		assertEquals(Util.colorTransition(Color.WHITE, light, 0.7f), engine.flowerColor);
		engine.draw(gl.gl);
		// draw tints the sky square with the same light.
		assertEquals(light, engine.square.color);
		engine.fs.silhouette = true;
		engine.initFlowerDraw();
		assertEquals(Color.BLACK, engine.flowerColor);
	}

	@Test
	public void orientationChangeReplants() {
		List<Sprite> before = of(FlowerEngine.Flower.class);
		activity.renderer.onSurfaceChanged(gl.gl, 800, 480);
		assertTrue(engine.orientationChanged);
		List<Sprite> after = of(FlowerEngine.Flower.class);
		assertFalse(after.isEmpty());
		// Sprite does not override equals, so retainAll compares objects, and an empty result
		// means every flower was replaced.
		after.retainAll(before);
		assertTrue(after.isEmpty());
		// A second call with the same size is no change, so the flag clears.
		activity.renderer.onSurfaceChanged(gl.gl, 800, 480);
		assertFalse(engine.orientationChanged);
	}
}
