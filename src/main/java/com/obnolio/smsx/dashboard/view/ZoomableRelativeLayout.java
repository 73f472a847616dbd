/*
 * Draws its children scaled by zoomScale around the point (viewCenterX, viewCenterY), which touch
 * input changes. A one-finger drag moves that point, and a pinch recentres it on the fingers and
 * sets the scale within MIN_ZOOM to MAX_ZOOM. A tap with neither is passed to the
 * SimpleClickListener in unscaled child coordinates. onTouchEvent, OnPinchListener and
 * dispatchDraw share these fields, and onLayout must run before any touch because it creates
 * scaleDetector.
 */
package com.obnolio.smsx.dashboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

public class ZoomableRelativeLayout extends RelativeLayout{
	private ScaleGestureDetector scaleDetector;
	private static float MIN_ZOOM = 1f;
	private static float MAX_ZOOM = 3f;
	private float zoomScale = 1;
	private float viewCenterX = 0;
	private float viewCenterY = 0;
	private float scrollStartX = 0;
	private float scrollStartY = 0;
	private float viewCenterAtScrollStartX = 0;
	private float viewCenterAtScrollStartY = 0;
	/**
	 * Set by a second finger and cleared only on ACTION_UP, so the finger left after a pinch does
	 * not pan.
	 */
	private boolean zoomInMotion = false;
	private boolean dragInMotion = false;
	private SimpleClickListener simpleClickListener;
	
	public ZoomableRelativeLayout(Context context) {
		super(context);
	}
	
	public ZoomableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ZoomableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setSimpleClickListener(SimpleClickListener simpleClickListener) {
		this.simpleClickListener = simpleClickListener;
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Only a new size starts afresh; a child's new layout keeps the pinch and the pan.
		if (changed) {
			scaleDetector = new ScaleGestureDetector(this.getContext(), new OnPinchListener());
			viewCenterX = getWidth()/2;
			viewCenterY = getHeight()/2;
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// Maps a point p to (p - centre) * zoomScale + centre; save and restore keep this
		// transform from reaching later drawing.
		canvas.scale(zoomScale, zoomScale, viewCenterX, viewCenterY);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
	
	//Implements some scroll and zoom ability
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action=ev.getAction();
		float eventX;
		float eventY;
		// Masking strips the pointer index, so a second finger matches ACTION_POINTER_DOWN
		// whatever its index.
		final int eventAction=action&MotionEvent.ACTION_MASK;
		switch (eventAction) {
			case MotionEvent.ACTION_DOWN:
				Log.d("Print", "Event: Action_Down ");
				//save first touch
				scrollStartX = ev.getRawX();
				scrollStartY = ev.getRawY();
				viewCenterAtScrollStartX = viewCenterX;
				viewCenterAtScrollStartY = viewCenterY;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				Log.d("Print", "Event: Action_Pointer_Down ");
				//if two fingers are down, we are zooming
				zoomInMotion = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if(!zoomInMotion) {
					//current touch position
					eventX = ev.getRawX();
					eventY = ev.getRawY();
					//actual motion value
					float moveX = eventX - scrollStartX;
					float moveY = eventY - scrollStartY;
					//only start dragging beyond a small threshold, so imprecise taps still count as clicks
					if(Math.abs(moveX) + Math.abs(moveY) > 10 || dragInMotion) {
						dragInMotion = true;
						// The centre moves against the finger and is clamped to the view bounds;
						// starting at 200, a 50-pixel drag to the right gives 150.
						viewCenterX = Math.min(getWidth(), Math.max(0, viewCenterAtScrollStartX - moveX));
						viewCenterY = Math.min(getHeight(), Math.max(0, viewCenterAtScrollStartY - moveY));
						invalidate();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				Log.d("Print", "Event: Action_UP ");
				if(!zoomInMotion && !dragInMotion &&simpleClickListener!=null){
					//map touch point back into unscaled content coordinates
					eventX = (ev.getX()-viewCenterX)/zoomScale+viewCenterX;
					eventY = (ev.getY()-viewCenterY)/zoomScale+viewCenterY;
					simpleClickListener.onSimpleClick(eventX, eventY);
				}
				zoomInMotion = false;
				dragInMotion = false;
				break;
		}
		// Every event also reaches the detector; returning true keeps the rest of the gesture
		// coming to this view.
		scaleDetector.onTouchEvent(ev);
		invalidate();
		return true;
	}
	
	private class OnPinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		
		float startingSpan;
		float startingZoom;
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			startingZoom = zoomScale;
			startingSpan = detector.getCurrentSpan();
			// From here on the zoom pivots on the fingers' midpoint.
			viewCenterX = detector.getFocusX();
			viewCenterY = detector.getFocusY();
			return true;
		}
		
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The span ratio is taken from the gesture start and then clamped: zoom 1.5 with the
			// span growing from 200 to 300 gives 2.25.
			zoomScale = Math.min(MAX_ZOOM, Math.max(MIN_ZOOM, startingZoom * detector.getCurrentSpan() / startingSpan));
			invalidate();
			return true;
		}
		
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}
}
