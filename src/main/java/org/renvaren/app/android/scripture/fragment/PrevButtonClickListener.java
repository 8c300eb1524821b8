package org.renvaren.app.android.scripture.fragment;

import android.view.View;

class PrevButtonClickListener implements View.OnClickListener {

	final ViewerFragment fragment;
	PrevButtonClickListener(ViewerFragment viewerFragment) {
		fragment = viewerFragment;
	}

	@Override
	public void onClick(View aView) {
		// Direction 0 moves back one chapter (or section) and pages the pager with it.
		fragment.navigate(0);
	}

}
