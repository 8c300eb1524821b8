package org.renvaren.app.android.scripture.fragment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Only touches on topDivider are consumed; other views get false so their touches carry on.
 */
class DividerTouchListener implements View.OnTouchListener {

	final ViewerFragment fragment;
	DividerTouchListener(ViewerFragment viewerFragment) {
		fragment = viewerFragment;
	}
	
	@Override
	public boolean onTouch(View aView, MotionEvent anEvent) {
		boolean result = false;
		if (aView == fragment.topDivider) { 
	    	result = true;
			if (anEvent.getAction() == MotionEvent.ACTION_DOWN ) {
				fragment.touchDownTime = SystemClock.elapsedRealtime();
				fragment.touchStartX = anEvent.getX();
				fragment.touchStartY = anEvent.getY();
				if (fragment.isPortrait()) {
					// Stores the gap between the finger and the pane edge so later moves keep it
					// and the divider does not jump. Portrait works on Y, landscape on X.
					fragment.touchOffset = (anEvent.getRawY() - fragment.getTopPaneSize());
				} else {
					fragment.touchOffset = (anEvent.getRawX() - fragment.getTopPaneSize());
				}
			} else if (anEvent.getAction() == MotionEvent.ACTION_UP) {
				// A tap means moving less than 3 px on each axis and lifting within 175 ms. For
				// example, down at (100,50) and up at (102,51) after 120 ms counts as a tap.
				if ((fragment.touchStartX < anEvent.getX() + 3) &&
					(fragment.touchStartX > anEvent.getX() - 3) &&
					(fragment.touchStartY < anEvent.getY() + 3) &&
					(fragment.touchStartY > anEvent.getY() - 3) &&
					(SystemClock.elapsedRealtime() - fragment.touchDownTime < 175)) {
					// a short tap on the divider restores a collapsed pane or collapses the top one
					if ((fragment.isTopPaneCollapsed()) || (fragment.isBottomPaneCollapsed())) {
						fragment.resizePane(fragment.paneSize);
					} else if (fragment.isResizing()) {
						fragment.collapseTopPane();
					}
				}
			} else if (anEvent.getAction() == MotionEvent.ACTION_MOVE){
				if (fragment.isPortrait()) {
					// The raw position minus the stored offset gives the new pane size.
					fragment.resizeHeight((int)(anEvent.getRawY() - fragment.touchOffset));
				}
				else {
					fragment.resizeWidth((int)(anEvent.getRawX() - fragment.touchOffset));
				}
			}
		}
		return result;
	}

}
