package org.renvaren.app.android.scripture.fragment;

class HideControlsRunnable implements Runnable {

	final ViewerFragment fragment;
	HideControlsRunnable(ViewerFragment ViewerFragment) {
		fragment = ViewerFragment;
	}
	
	@Override
	public void run() {
		// Runnable that calls resumeAudio on the fragment.
		fragment.resumeAudio();
	}

}
