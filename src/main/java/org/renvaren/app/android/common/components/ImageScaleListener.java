/*
 * Turns pinch gestures into zoom changes on a TouchImageView. During the pinch, each scale step is
 * applied around the gesture focus and the matrix listener is notified. When the pinch ends, a
 * zoom past minZoom or maxZoom gets an animation posted back to the nearest bound, centered in the
 * view.
 */
package org.renvaren.app.android.common.components;

import android.view.ScaleGestureDetector;

class ImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final TouchImageView view;
	
	ImageScaleListener(TouchImageView view) {
        	this.view = view;
        }
	
	@Override
    public boolean onScale(ScaleGestureDetector detector) {
        view.scaleImage(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), true);

        // fire matrixChangedListener if set
        if (view.matrixChangedListener != null)
            view.matrixChangedListener.onMatrixChanged();
        return true;
    }
	
	@Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Setting ZOOM makes ImageTouchListener skip its drag handling, so the fingers are not
        // also treated as a pan.
        view.setState(TouchMode.ZOOM);
        return true;
    }
	
	@Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
        view.setState(TouchMode.NONE);
        boolean animateToZoomBoundary = false;
        // With maxZoom 3, a pinch ending at 3.4 targets 3 and animates there; one ending at 2
        // leaves the zoom where it is.
        float targetZoom = view.currentZoom;
        if (view.currentZoom > view.maxZoom) {
            targetZoom = view.maxZoom;
            animateToZoomBoundary = true;

        } else if (view.currentZoom < view.minZoom) {
            targetZoom = view.minZoom;
            animateToZoomBoundary = true;
        }

        if (animateToZoomBoundary) {
        	view.postOnAnimationCompat(new ZoomAnimation(view, targetZoom, view.viewWidth / 2, view.viewHeight / 2, true));
        }
    }
}
