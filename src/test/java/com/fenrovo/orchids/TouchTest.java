/*
 * Robolectric tests of touch gestures on the GL view. Horizontal drags scroll the field only while
 * swipe scroll is on, and a double tap starts travel toward the flowers. Events share a clock that
 * moves 60 ms per event. Frames are rendered directly on the renderer so that the engine's
 * per-frame updates run.
 */
package com.fenrovo.orchids;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.fenrovo.flowers.FlowerEngine.Flower;
import com.fenrovo.opengl.Sprite;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchTest extends MeadowBase {
	long time = 1000;

	void touch(int action, float x) {
		activity.glview.dispatchTouchEvent(MotionEvent.obtain(1000, time, action, x, 400, 0));
		// Moving the clock keeps event times increasing, and two taps sent this way land 60 ms
		// apart.
		time += 60;
	}

	void drag() {
		touch(MotionEvent.ACTION_DOWN, 300);
		touch(MotionEvent.ACTION_MOVE, 250);
		touch(MotionEvent.ACTION_MOVE, 100);
		touch(MotionEvent.ACTION_UP, 100);
		// The extra second separates each drag from the next gesture.
		time += 1000;
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) activity.renderer.onDrawFrame(gl.gl);
	}

	@Test
	public void dragScrollsOnlyWithSwipeScrollAndRowsFollow() {
		drag();
		frames(1);
		assertEquals(0, engine.offsetX, 0);

		((CheckBox) activity.findViewById(R.id.cbSwipeScroll)).setChecked(true);
		frames(1);
		drag();
		frames(1);
		// A drag from 300 to 100 covers 200 px, so step = 200/600*5*scrollSpeed/100. At a
		// scrollSpeed of 100 that is about 1.667.
		float step = 200 / 600f * 5 * engine.fs.scrollSpeed / 100f;
		assertEquals(step, engine.offsetX, 1e-4);
		for (int i = 0; i < 9; i++) drag();
		// realOffsetX is compared only after 300 frames, by which point it is expected to equal
		// the ten steps added up.
		frames(300);
		assertEquals(10 * step, engine.realOffsetX, 0.01);
		Set<Integer> rowsOnScreen = new HashSet<Integer>();
		for (Sprite f : of(Flower.class)) {
			if (engine.isVisible(f)) rowsOnScreen.add(((Flower) f).row);
		}
		assertEquals(engine.fs.flowerRowCount, rowsOnScreen.size());
	}

	@Test
	public void doubleTapTravelsUntilAFlowerReachesTheFront() {
		touch(MotionEvent.ACTION_DOWN, 200);
		touch(MotionEvent.ACTION_UP, 200);
		touch(MotionEvent.ACTION_DOWN, 200);
		touch(MotionEvent.ACTION_UP, 200);
		Flower far = engine.farthestFlower;
		float z = far.z;
		frames(1);
		assertTrue(engine.travelling);
		assertEquals(z + 0.1f, far.z, 1e-4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// The 2000-frame cap ends the loop if travel never stops, so the assertion below reports
		// the failure.
		for (int i = 0; i < 2000 && engine.travelling; i++) frames(1);
		assertFalse(engine.travelling);
		boolean atFront = false;
		// The comparison is exact, so a front flower must land on -startZ with no rounding.
		for (Sprite f : of(Flower.class)) atFront |= f.z == -engine.startZ;
		assertTrue(atFront);
	}
}
