package org.renvaren.app.android.scripture.fragment;

import android.view.View;

class SecondButtonClickListener implements View.OnClickListener {

	final ViewerFragment fragment;
	SecondButtonClickListener(ViewerFragment ViewerFragment) {
		fragment = ViewerFragment;
	}
	
	@Override
	public void onClick(View aView) {
		// Each pane button has its own listener with a fixed pane number.
		fragment.showPane(2);
	}

}
