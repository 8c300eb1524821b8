package org.renvaren.app.android.scripture.fragment;

import android.view.View;

class NextButtonClickListener implements View.OnClickListener {

	final ViewerFragment fragment;
	NextButtonClickListener(ViewerFragment viewerFragment) {
		fragment = viewerFragment;
	}
	
	@Override
	public void onClick(View aView) {
		// Direction 3 moves forward one chapter (or section) and pages the pager with it.
		fragment.navigate(3);
	}

}
