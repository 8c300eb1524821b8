/*
 * Forwards double taps and confirmed single taps on a TapDetectingImageView to its screen-tap
 * listener, if one is set.
 */
package org.renvaren.app.android.common.components;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ImageTapGestureListener extends GestureDetector.SimpleOnGestureListener
{
	final TapDetectingImageView view;
	
	ImageTapGestureListener(TapDetectingImageView view) {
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
	    // Claiming the down event lets the detector go on to report single and double taps for
	    // this gesture.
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
