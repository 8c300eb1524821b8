package org.renvaren.app.android.scripture.fragment;

import android.view.View;

class ThirdButtonClickListener implements View.OnClickListener {

	final ViewerFragment fragment;
	ThirdButtonClickListener(ViewerFragment ViewerFragment) {
		fragment = ViewerFragment;
	}
	
	@Override
	public void onClick(View aView) {
		// Same as the second button, but for pane 3.
		fragment.showPane(3);
	}

}
