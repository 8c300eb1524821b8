package org.renvaren.app.android.scripture.fragment;

import android.view.ViewTreeObserver;

class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final ViewerFragment fragment;
	GlobalLayoutListener(ViewerFragment viewerFragment) {
		fragment = viewerFragment;
	}

	@Override
	public void onGlobalLayout() {
		// Removes itself first so the divider update runs once, on the first layout pass only.
		ViewerFragment.removeLayoutListener(fragment.pagerFrame, this);
		fragment.updateDividerPosition();
		// The first split is the size that a tap on the handle restores after a pane was collapsed.
		fragment.paneSize = fragment.getTopPaneSize();
	}

}
