package org.renvaren.app.android.scripture.fragment;

import android.view.View;

class PrevButtonClickListener implements View.OnClickListener {

	final ViewerFragment fragment;
	PrevButtonClickListener(ViewerFragment ViewerFragment) {
		fragment = ViewerFragment;
	}

	@Override
	public void onClick(View aView) {
		// Moves the pager back one page.
		fragment.pager.showPreviousPage();
	}

}
