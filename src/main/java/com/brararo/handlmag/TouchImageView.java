/*
 * Feeds every touch to a scale detector and a tap detector. Pinches scale a matrix around the
 * pinch focus, and single taps become clicks.
 */
package com.brararo.handlmag;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image zooms with a pinch. A single tap still reaches its OnClickListener.
 */
public class TouchImageView extends ImageView {

	/**
	 * Accumulates all pinches: two steps of factor 1.5 leave a scale of 2.25.
	 */
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector tapDetector;

	public TouchImageView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The first pinch starts from the fitted image.
				if (getScaleType() != ScaleType.MATRIX) {
					// Copies the fitted image's matrix before switching to MATRIX, so scaling
					// continues from what is on screen instead of jumping.
					matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return performClick();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		tapDetector.onTouchEvent(event);
		// Consuming every event keeps the whole gesture coming to this view; clicks reach
		// listeners only through the tap detector.
		return true;
	}
}
