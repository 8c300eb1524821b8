package org.renvaren.app.android.scripture.fragment;

import android.view.View;

class RewindClickListener implements View.OnClickListener {

	final ViewerFragment fragment;
	RewindClickListener(ViewerFragment viewerFragment) {
		fragment = viewerFragment;
	}

	@Override
	public void onClick(View aView) {
		// Direction 1 steps back one verse, or into the previous chapter.
		fragment.navigate(1);
	}

}
