package com.fenrovo.flowers;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.fenrovo.opengl.GLRenderer;
import com.fenrovo.opengl.OpenGLEngine;

/**
 * Shows the scene of an engine of engineClass in the GL view of layout main.
 */
public class FlowerActivity extends Activity {
	
	public Class<? extends OpenGLEngine> engineClass;
	public GLRenderer renderer;
	public GLSurfaceView glview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initRenderer();
	}
	
	public void initRenderer() {
		try {
			renderer = new GLRenderer(engineClass.getDeclaredConstructor().newInstance());
		}
		catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		renderer.engine.start(this);
		glview = (GLSurfaceView) findViewById(R.id.glview);
		glview.setRenderer(renderer);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		glview.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		glview.onResume();
	}
}
