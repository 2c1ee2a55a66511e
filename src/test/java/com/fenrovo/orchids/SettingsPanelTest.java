/*
 * Robolectric tests that change the settings widgets of the shared activity and check what the
 * engine then plants and draws. Each test sets a widget, renders a frame through the renderer, and
 * asserts on the engine's planes and flower sprites. The second test also opens a fresh GLActivity
 * to see that the chosen values come back.
 */
package com.fenrovo.orchids;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.fenrovo.flowers.FlowerEngine.Flower;
import com.fenrovo.opengl.Plane;
import com.fenrovo.opengl.Sprite;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsPanelTest extends MeadowBase {

	@Test
	public void choosingPinkDrawsOnlyOrchid2() {
		Spinner spinner = activity.findViewById(R.id.spnFlowerModels);
		// Position 3 is checked to be Pink first, so a reordered spinner list fails here rather
		// than as a wrong texture.
		assertEquals("Pink", spinner.getItemAtPosition(3));
		spinner.setSelection(3);
		// The spinner passes a selection to its listener through the main looper, so the looper is
		// idled before the frame that must show the choice.
		shadowOf(Looper.getMainLooper()).idle();
		activity.renderer.onDrawFrame(gl.gl);
		Plane[] planes = engine.drawables.getPlanes(Flower.class);
		assertEquals(1, planes.length);
		assertEquals(R.drawable.orchid2, planes[0].resourceId);
		// The loop below would pass on an empty set, so a planted field is required first.
		assertFalse(of(Flower.class).isEmpty());
		for (Sprite f : of(Flower.class)) assertSame(planes[0], f.plane);
	}

	@Test
	public void fieldSettingsReachThePlantedFieldAndComeBack() {
		((SeekBar) activity.findViewById(R.id.sbFlowerRowCount)).setProgress(4);
		((SeekBar) activity.findViewById(R.id.sbFlowerSize)).setProgress(50);
		((SeekBar) activity.findViewById(R.id.sbMaxDistance)).setProgress(100);
		assertEquals(50, engine.fs.maxDistance);
		activity.renderer.onDrawFrame(gl.gl);
		Set<Integer> rows = new HashSet<Integer>();
		for (Sprite f : of(Flower.class)) rows.add(((Flower) f).row);
		// Row count progress 4 is expected to plant exactly rows 0 to 3.
		assertEquals(Set.of(0, 1, 2, 3), rows);
		assertEquals(20, engine.plantMaxDistance, 1e-4);
		for (Plane p : engine.drawables.getPlanes(Flower.class)) assertEquals(p.origWidth * 2.5f, p.width, 1e-4);

		((CheckBox) activity.findViewById(R.id.cbRandomFlowerOrder)).setChecked(true);
		activity.renderer.onDrawFrame(gl.gl);
		assertTrue(engine.randomFlowerOrder);
		assertEquals(engine.fs.flowerCount, of(Flower.class).size());

		// A newly built activity must show the saved row count and checkbox, and its engine must
		// get a maxDistance of 100.
		GLActivity again = Robolectric.buildActivity(GLActivity.class).setup().get();
		assertEquals(4, ((SeekBar) again.findViewById(R.id.sbFlowerRowCount)).getProgress());
		assertTrue(((CheckBox) again.findViewById(R.id.cbRandomFlowerOrder)).isChecked());
		assertEquals(100, again.engine.fs.maxDistance);
	}
}
