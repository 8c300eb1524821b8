package org.renvaren.app.android.scripture.fragment;

class ShowControlsRunnable implements Runnable {

	final ViewerFragment fragment;
	ShowControlsRunnable(ViewerFragment ViewerFragment) {
		fragment = ViewerFragment;
	}
	
	@Override
	public void run() {
		// Runnable that calls restoreAudio on the fragment.
		fragment.restoreAudio();
	}

}
