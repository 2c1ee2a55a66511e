package com.fenrovo.orchids;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.fenrovo.opengl.GLRenderer;
import com.fenrovo.opengl.TouchHandler;

/**
 * The meadow as a live wallpaper: each engine runs the renderer with a new OrchidEngine on the
 * wallpaper's surface.
 */
public class OrchidWallpaper extends WallpaperService
{
	@Override
	public Engine onCreateEngine()
	{
		return new GLEngine();
	}
	
	public class GLEngine extends Engine
	{
		public GLRenderer renderer;
		public WallpaperGLView glview;
		public TouchHandler touchHandler;
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder)
		{
			super.onCreate(surfaceHolder);
			renderer = new GLRenderer(new OrchidEngine());
			renderer.engine.start(OrchidWallpaper.this);
			glview = new WallpaperGLView();
			glview.setRenderer(renderer);
			touchHandler = new TouchHandler(OrchidWallpaper.this, renderer);
			setTouchEventsEnabled(true);
		}
		
		/**
		 * Draws only while visible, and reloads the saved settings each time it becomes visible.
		 */
		@Override
		public void onVisibilityChanged(boolean visible)
		{
			if(visible)
			{
				renderer.reloadSettings();
				glview.onResume();
			}
			else
			{
				glview.onPause();
			}
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
		{
			renderer.queueEvent(() -> renderer.engine.setOffset(xOffset, yOffset));
		}
		
		@Override
		public void onTouchEvent(MotionEvent event)
		{
			touchHandler.onTouchEvent(event);
		}
		
		@Override
		public void onDestroy()
		{
			super.onDestroy();
			glview.onDestroy();
		}
		
		/**
		 * A GL view that draws on the wallpaper's surface instead of its own.
		 */
		public class WallpaperGLView extends GLSurfaceView
		{
			public WallpaperGLView()
			{
				super(OrchidWallpaper.this);
			}
			
			@Override
			public SurfaceHolder getHolder()
			{
				return getSurfaceHolder();
			}
			
			public void onDestroy()
			{
				super.onDetachedFromWindow();
			}
		}
	}
}
