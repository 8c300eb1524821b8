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
				fragment.touchStartTime = SystemClock.elapsedRealtime();
				fragment.touchStartX = anEvent.getX();
				fragment.touchStartY = anEvent.getY();
				if (fragment.isSplitView()) {
					// Stores the gap between the finger and the pane edge so later moves keep it
					// and the divider does not jump. Split view works on Y, otherwise on X.
					fragment.touchOffset = (anEvent.getRawY() - fragment.getPaneSize());
				} else {
					fragment.touchOffset = (anEvent.getRawX() - fragment.getPaneSize());
				}
			} else if (anEvent.getAction() == MotionEvent.ACTION_UP) {
				// A tap means moving less than 3 px on each axis and lifting within 175 ms. For
				// example, down at (100,50) and up at (102,51) after 120 ms counts as a tap.
				if ((fragment.touchStartX < anEvent.getX() + 3) &&
					(fragment.touchStartX > anEvent.getX() - 3) &&
					(fragment.touchStartY < anEvent.getY() + 3) &&
					(fragment.touchStartY > anEvent.getY() - 3) &&
					(SystemClock.elapsedRealtime() - fragment.touchStartTime < 175)) {
					// a short tap on the divider resets the pane size or syncs the pagers
					if ((fragment.isTopPaneSmall()) || (fragment.isBottomPaneSmall())) {
						fragment.setPaneSize(fragment.paneSize);
					} else if (fragment.isDragging()) {
						fragment.syncPagers();
					}
				}
			} else if (anEvent.getAction() == MotionEvent.ACTION_MOVE){
				if (fragment.isSplitView()) {
					// The raw position minus the stored offset gives the new pane size.
					fragment.setHorizontalPaneSize((int)(anEvent.getRawY() - fragment.touchOffset));
				}
				else {
					fragment.setVerticalPaneSize((int)(anEvent.getRawX() - fragment.touchOffset));
				}
			}
		}
		return result;
	}

}
