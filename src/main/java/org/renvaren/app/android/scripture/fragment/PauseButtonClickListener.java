/*
 * Click handler that pauses the viewer's audio through the fragment it was built with; the clicked
 * view is ignored.
 */
package org.renvaren.app.android.scripture.fragment;

import android.view.View;

class PauseButtonClickListener implements View.OnClickListener {

	final ViewerFragment fragment;
	PauseButtonClickListener(ViewerFragment viewerFragment) {
		fragment = viewerFragment;
	}
		
	@Override
	public void onClick(View aView) {
		fragment.pauseAudio();
	}

}
