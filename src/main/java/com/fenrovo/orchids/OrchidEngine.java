package com.fenrovo.orchids;

import com.fenrovo.flowers.FlowerEngine;
import com.fenrovo.opengl.Image;

import javax.microedition.khronos.opengles.GL10;

public class OrchidEngine extends FlowerEngine
{
	public OrchidEngine()
	{
		registerHelper(new OrchidHelper()); 
	}
	
	public void init(GL10 gl)
	{
		// Does nothing once initialized is set. Bee images go in before super.init, and sway is
		// set after it.
		if(!initialized)
		{
			// Particles
			imgParticles = new Image[] {
					new Image(0,0, R.drawable.bee1),
					new Image(0,0, R.drawable.bee2)
				};
			
			// Initialize layers
			super.init(gl);
			
			// Default scene swaying
			fs.swayLevel = 11;
		}
	}

	/**
	 * Grass row count is reset to 15 on every call, before the base applies all settings.
	 */
	public void applySettings()
	{
		// Default grass
		fs.grassRowCount = 15;
		
		// Applies all settings to all components
		super.applySettings();
	}
}
