package org.renvaren.app.android.scripture.fragment;

import android.view.View;

class BackButtonClickListener implements View.OnClickListener {

	final ViewerFragment fragment;
	BackButtonClickListener(ViewerFragment viewerFragment) {
		fragment = viewerFragment;
	}

	@Override
	public void onClick(View aView) {
		// The arrow does what the back key does in the host.
		fragment.getActivity().onBackPressed();
	}

}
