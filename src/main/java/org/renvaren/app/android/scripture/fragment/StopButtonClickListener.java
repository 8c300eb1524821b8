package org.renvaren.app.android.scripture.fragment;

import android.view.View;

class StopButtonClickListener implements View.OnClickListener {

	final ViewerFragment fragment;
	StopButtonClickListener(ViewerFragment ViewerFragment) {
		fragment = ViewerFragment;
	}
		
	@Override
	public void onClick(View aView) {
		// Pauses rather than stops, the same call a ringing phone makes.
		fragment.pausePlayback2();
	}

}
