/*
 * Holds the scene's settings as public fields that load reads from shared preferences. Each field
 * is looked up under a key equal to its name, and a missing key falls back to the matching
 * resource default. The constructor loads once, and later calls to load pick up values saved
 * since.
 */
package com.fenrovo.flowers;

import android.content.Context;

import com.fenrovo.opengl.Settings;

/**
 * The settings that FlowerEngine reads, loaded from the preferences named by R.string.sharedPrefs
 * under the names of the fields, with the *Default resources as defaults.
 */
public class FlowerSettings extends Settings {
	/**
	 * Index into the helper's flower strings; the settings spinner saves its position here.
	 */
	public int flowerModels;
	public int backgroundModel;
	public boolean showBackground;
	public int backgroundDistance;
	public int flowerCount;
	public int flowerRowCount;
	public int flowerSize;
	public int maxDistance;
	public boolean randomFlowerOrder;
	public boolean showGrass;
	public int grassRowCount;
	public int particleCount;
	public int groundAngle;
	public int groundLevel;
	public int cloudSpeed;
	public boolean silhouette;
	public int scrollSpeed;
	public boolean swipeScroll;
	public int swayLevel;
	
	public FlowerSettings(Context context) {
		super(context, context.getString(R.string.sharedPrefs));
		// Loads after super has opened the preferences, so the fields are filled as soon as the
		// object exists.
		load();
	}
	
	@Override
	public void load() {
		flowerModels = getInt("flowerModels", R.integer.FlowerModelsDefault);
		backgroundModel = getInt("backgroundModel", R.integer.BackgroundModelDefault);
		showBackground = getBoolean("showBackground", R.bool.ShowBackgroundDefault);
		backgroundDistance = getInt("backgroundDistance", R.integer.BackgroundDistanceDefault);
		flowerCount = getInt("flowerCount", R.integer.FlowerCountDefault);
		flowerRowCount = getInt("flowerRowCount", R.integer.FlowerRowCountDefault);
		flowerSize = getInt("flowerSize", R.integer.FlowerSizeDefault);
		maxDistance = getInt("maxDistance", R.integer.MaxDistanceDefault);
		randomFlowerOrder = getBoolean("randomFlowerOrder", R.bool.RandomFlowerOrderDefault);
		showGrass = getBoolean("showGrass", R.bool.ShowGrassDefault);
		grassRowCount = getInt("grassRowCount", R.integer.GrassRowCountDefault);
		particleCount = getInt("particleCount", R.integer.ParticleCountDefault);
		groundAngle = getInt("groundAngle", R.integer.GroundAngleDefault);
		groundLevel = getInt("groundLevel", R.integer.GroundLevelDefault);
		cloudSpeed = getInt("cloudSpeed", R.integer.CloudSpeedDefault);
		silhouette = getBoolean("silhouette", R.bool.SilhouetteDefault);
		scrollSpeed = getInt("scrollSpeed", R.integer.ScrollSpeedDefault);
		swipeScroll = getBoolean("swipeScroll", R.bool.SwipeScrollDefault);
	}
	
	public int getInt(String key, int defaultId) {
		// defaultId is a resource id, resolved to its value on every call; a key stored as another
		// type makes getInt throw ClassCastException.
		return prefs.getInt(key, context.getResources().getInteger(defaultId));
	}
	
	public boolean getBoolean(String key, int defaultId) {
		return prefs.getBoolean(key, context.getResources().getBoolean(defaultId));
	}
}
