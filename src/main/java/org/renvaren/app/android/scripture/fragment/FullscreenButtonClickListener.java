package org.renvaren.app.android.scripture.fragment;

import android.view.View;

import org.renvaren.app.android.common.components.OnScreenTapListener;

class FullscreenButtonClickListener implements View.OnClickListener {

	final ViewerFragment fragment;
	FullscreenButtonClickListener(ViewerFragment viewerFragment) {
		fragment = viewerFragment;
	}

	@Override
	public void onClick(View aView) {
		// The host hides or shows its bars as it does for a screen tap, then the audio bar swaps
		// the full-screen buttons.
		((OnScreenTapListener) fragment.getActivity()).onSingleTap();
		fragment.refreshAudioBar();
	}

}
