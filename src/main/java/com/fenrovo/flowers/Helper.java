package com.fenrovo.flowers;

import com.fenrovo.opengl.Image;

/**
 * What an app gives the flower engine: the flower models to choose from and their images.
 */
public abstract class Helper {
	
	public abstract String[] getFlowerStrings();
	
	public abstract Image[] getFlowerImages(int index);
	
	public abstract Image[] getGrassImages();
	
	/**
	 * Null unless an app overrides it: such an app has no background.
	 */
	public Image getBackgroundImage(int index) {
		return null;
	}
}
