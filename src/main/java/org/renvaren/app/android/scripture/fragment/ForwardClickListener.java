package org.renvaren.app.android.scripture.fragment;

import android.view.View;

class ForwardClickListener implements View.OnClickListener {

	final ViewerFragment fragment;
	ForwardClickListener(ViewerFragment viewerFragment) {
		fragment = viewerFragment;
	}

	@Override
	public void onClick(View aView) {
		// Direction 2 steps forward one verse, or into the next chapter.
		fragment.navigate(2);
	}

}
