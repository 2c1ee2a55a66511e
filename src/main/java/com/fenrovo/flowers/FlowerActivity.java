/*
 * Hosts a GL scene beside a settings panel. onCreate builds the engine of engineClass through its
 * no-argument constructor, wraps it in a GLRenderer and attaches that renderer and a TouchHandler
 * to the glview, then fills the panel from the engine's FlowerSettings. Each panel change is
 * written to the engine's shared preferences and handed to renderer.reloadSettings, which loads
 * and applies it on the GL thread before the next frame. initSettings reads renderer, so
 * initRenderer must run first, and engineClass must be set before onCreate.
 */
package com.fenrovo.flowers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.fenrovo.opengl.GLRenderer;
import com.fenrovo.opengl.OpenGLEngine;
import com.fenrovo.opengl.TouchHandler;

/**
 * Shows the scene of an engine of engineClass in the GL view of layout main, above the panel of
 * flower settings.
 */
public class FlowerActivity extends Activity {
	
	/**
	 * Must name a FlowerEngine subclass, since initSettings casts the engine to FlowerEngine.
	 */
	public Class<? extends OpenGLEngine> engineClass;
	public GLRenderer renderer;
	public GLSurfaceView glview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initRenderer();
		initSettings();
	}
	
	public void initRenderer() {
		try {
			renderer = new GLRenderer(engineClass.getDeclaredConstructor().newInstance());
		}
		catch (ReflectiveOperationException e) {
			// Wrapped so that a missing or failing constructor stops onCreate instead of leaving
			// renderer null.
			throw new RuntimeException(e);
		}
		// The engine gets its context before setRenderer starts the GL thread, so init and
		// loadBitmap find it set.
		renderer.engine.start(this);
		glview = (GLSurfaceView) findViewById(R.id.glview);
		glview.setRenderer(renderer);
		TouchHandler touchHandler = new TouchHandler(this, renderer);
		glview.setOnTouchListener((view, event) -> touchHandler.onTouchEvent(event));
	}
	
	/**
	 * Shows the saved settings in the panel; each change is saved to the preferences and then
	 * loaded and applied by the engine.
	 */
	public void initSettings() {
		FlowerEngine engine = (FlowerEngine) renderer.engine;
		FlowerSettings fs = engine.fs;
		Spinner spinner = (Spinner) findViewById(R.id.spnFlowerModels);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, engine.helper.getFlowerStrings());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The spinner position is the index into getFlowerStrings that flowerModels stores.
		spinner.setSelection(fs.flowerModels);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				save(prefs().edit().putInt("flowerModels", position));
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		bind(R.id.sbFlowerCount, "flowerCount", fs.flowerCount);
		bind(R.id.sbFlowerRowCount, "flowerRowCount", fs.flowerRowCount);
		bind(R.id.sbFlowerSize, "flowerSize", fs.flowerSize);
		bind(R.id.sbMaxDistance, "maxDistance", fs.maxDistance);
		bind(R.id.cbRandomFlowerOrder, "randomFlowerOrder", fs.randomFlowerOrder);
		bind(R.id.cbShowGrass, "showGrass", fs.showGrass);
		bind(R.id.sbParticleCount, "particleCount", fs.particleCount);
		bind(R.id.sbGroundAngle, "groundAngle", fs.groundAngle);
		bind(R.id.sbGroundLevel, "groundLevel", fs.groundLevel);
		bind(R.id.sbCloudSpeed, "cloudSpeed", fs.cloudSpeed);
		bind(R.id.cbSilhouette, "silhouette", fs.silhouette);
		bind(R.id.sbScrollSpeed, "scrollSpeed", fs.scrollSpeed);
		bind(R.id.cbSwipeScroll, "swipeScroll", fs.swipeScroll);
	}
	
	public void bind(int id, final String key, int value) {
		SeekBar seekBar = (SeekBar) findViewById(id);
		// The value is shown before the listener is attached, so filling the panel writes nothing
		// back.
		seekBar.setProgress(value);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every progress step, from the user or not, saves and queues one reload.
				save(prefs().edit().putInt(key, progress));
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}
	
	public void bind(int id, final String key, boolean value) {
		CheckBox checkBox = (CheckBox) findViewById(id);
		checkBox.setChecked(value);
		checkBox.setOnCheckedChangeListener((button, checked) -> save(prefs().edit().putBoolean(key, checked)));
	}
	
	public SharedPreferences prefs() {
		// These are the preferences FlowerSettings.load reads, so each key given to bind must
		// match a key there.
		return renderer.engine.settings.prefs;
	}
	
	public void save(SharedPreferences.Editor editor) {
		// apply updates the in-memory preferences at once, so the reload queued next already sees
		// the new value.
		editor.apply();
		renderer.reloadSettings();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// GLSurfaceView must be told of pause and resume to stop and restart its rendering thread.
		glview.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		glview.onResume();
	}
}
