package com.fenrovo.opengl;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns touch on a GL surface into engine input on the GL thread: a drag is a swipe by the
 * finger's movement in pixels, a double tap is a doubleTap.
 */
public class TouchHandler extends GestureDetector.SimpleOnGestureListener {
	public GLRenderer renderer;
	public GestureDetector detector;

	public TouchHandler(Context context, GLRenderer renderer) {
		this.renderer = renderer;
		detector = new GestureDetector(context, this);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		renderer.queueEvent(() -> renderer.engine.swipe(-distanceX, -distanceY));
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		float x = e.getX(), y = e.getY();
		renderer.queueEvent(() -> renderer.engine.doubleTap(x, y));
		return true;
	}
}
