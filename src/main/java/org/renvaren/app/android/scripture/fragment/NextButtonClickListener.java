package org.renvaren.app.android.scripture.fragment;

import android.view.View;

class NextButtonClickListener implements View.OnClickListener {

	final ViewerFragment fragment;
	NextButtonClickListener(ViewerFragment ViewerFragment) {
		fragment = ViewerFragment;
	}
	
	@Override
	public void onClick(View aView) {
		// Moves the pager forward one page.
		fragment.pager.showNextPage();
	}

}
