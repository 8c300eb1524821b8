/*
 * Forwards double taps and confirmed single taps on a ZoomTapImageView to its screen-tap listener
 * when one is set.
 */
package org.renvaren.app.android.common.components;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ViewTapGestureListener extends GestureDetector.SimpleOnGestureListener
{
	final ZoomTapImageView view;
	
	ViewTapGestureListener(ZoomTapImageView view) {
    	this.view = view;
    }
	
	 @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        if (view.onScreenTapListener != null) {
        	view.onScreenTapListener.onDoubleTap();
        }
         
        return true;
    }
	
	@Override
	public boolean onDown(MotionEvent motionEvent) {
	    // Claiming every down event lets the detector follow the gesture through to single and
	    // double taps.
	    return true;
    }

	@Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
         if (view.onScreenTapListener != null) {
        	view.onScreenTapListener.onSingleTap();
         }
         
         return false;
    }
}
