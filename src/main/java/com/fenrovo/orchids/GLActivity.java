/*
 * Sets OrchidEngine as the engine class before the base onCreate runs, then keeps the renderer's
 * engine cast to OrchidEngine once the base renderer is set up.
 */
package com.fenrovo.orchids;

import android.os.Bundle;

import com.fenrovo.flowers.FlowerActivity;

public class GLActivity extends FlowerActivity
{
	public OrchidEngine engine;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		engineClass = OrchidEngine.class;
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initRenderer()
	{
		super.initRenderer();
		engine = (OrchidEngine)renderer.engine;
	}
}
