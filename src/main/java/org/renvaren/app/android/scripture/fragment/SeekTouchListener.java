package org.renvaren.app.android.scripture.fragment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Only touches on topDivider are consumed; other views get false so their touches carry on.
 */
class SeekTouchListener implements View.OnTouchListener {

	final ViewerFragment fragment;
	SeekTouchListener(ViewerFragment ViewerFragment) {
		fragment = ViewerFragment;
	}
	
	@Override
	public boolean onTouch(View aView, MotionEvent anEvent) {
		boolean result = false;
		if (aView == fragment.topDivider) { 
	    	result = true;
			if (anEvent.getAction() == MotionEvent.ACTION_DOWN ) {
				fragment.lastUpdateTime = SystemClock.elapsedRealtime();
				fragment.touchStartX = anEvent.getX();
				fragment.touchStartY = anEvent.getY();
				if (fragment.isPortrait()) {
					// Stores the gap between the finger and the pane edge so later moves keep it
					// and the divider does not jump. Portrait works on Y, landscape on X.
					fragment.pendingOffset = (anEvent.getRawY() - fragment.getTopPaneSize());
				} else {
					fragment.pendingOffset = (anEvent.getRawX() - fragment.getTopPaneSize());
				}
			} else if (anEvent.getAction() == MotionEvent.ACTION_UP) {
				// A tap means moving less than 3 px on each axis and lifting within 175 ms. For
				// example, down at (100,50) and up at (102,51) after 120 ms counts as a tap.
				if ((fragment.touchStartX < anEvent.getX() + 3) &&
					(fragment.touchStartX > anEvent.getX() - 3) &&
					(fragment.touchStartY < anEvent.getY() + 3) &&
					(fragment.touchStartY > anEvent.getY() - 3) &&
					(SystemClock.elapsedRealtime() - fragment.lastUpdateTime < 175)) {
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
					fragment.resizeHeight((int)(anEvent.getRawY() - fragment.pendingOffset));
				}
				else {
					fragment.resizeWidth((int)(anEvent.getRawX() - fragment.pendingOffset));
				}
			}
		}
		return result;
	}

}
