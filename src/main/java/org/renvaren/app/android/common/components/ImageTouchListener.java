/*
 * Handles single-finger panning on a TouchImageView. Every event first goes to the view's gesture
 * and scale detectors. Then, only in the NONE, DRAG or FLING states, a down starts a drag, each
 * move translates the view's matrix by the limited delta, and an up ends the drag. Afterward the
 * matrix is applied to the view, and the view's touch and matrix-change listeners are notified.
 */
package org.renvaren.app.android.common.components;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

class ImageTouchListener implements View.OnTouchListener {
	final TouchImageView view;
	/**
	 * Last pointer position seen during a drag; each move is measured from it.
	 */
	private PointF last;
	
	ImageTouchListener(TouchImageView view) {
		this.view = view;
		this.last = new PointF();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		this.view.gestureDetector.onTouchEvent(event);
        this.view.scaleDetector.onTouchEvent(event);
        PointF curr = new PointF(event.getX(), event.getY());
        // Skipped during ZOOM and ANIMATE_ZOOM, so a pinch does not also pan the image.
        if (view.state == TouchMode.NONE || view.state == TouchMode.DRAG || view.state == TouchMode.FLING) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	this.last.set(curr);
                    if (view.dragStartListener != null)
                        view.dragStartListener.onDragStart();
                    view.setState(TouchMode.DRAG);
                    break;
			case MotionEvent.ACTION_MOVE:
				if (view.state == TouchMode.DRAG) {
					float deltaX = curr.x - this.last.x, deltaY = curr.y - this.last.y;
					// fixDragTranslation gets the view and image size along each axis to limit the
					// step; a move from x 100 to x 130 gives a raw delta of 30 before that limit.
					float fixTransX = view.fixDragTranslation(deltaX, view.viewWidth, view.getImageWidth());
					float fixTransY = view.fixDragTranslation(deltaY, view.viewHeight, view.getImageHeight());
					view.matrix.postTranslate(fixTransX, fixTransY);
					view.fixTranslation();
					// Updated only after a move is applied, so the next delta is measured from
					// here.
					this.last.set(curr.x, curr.y);
				}
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
                view.setState(TouchMode.NONE);
                break;
        }
        }
        view.setImageMatrix(view.matrix);

        // fire touchListener if set
        if (view.touchListener != null)
            view.touchListener.onTouch(v, event);
        // fire matrixChangedListener if set
        if (view.matrixChangedListener != null)
            view.matrixChangedListener.onMatrixChanged();

        return true; // indicate event was handled
	}

}
