/*
 * Calls the viewer fragment's restoreAudio when run, so the restore can be posted for later.
 */
package org.renvaren.app.android.scripture.fragment;

class RestoreHighlightRunnable implements Runnable {

	final ViewerFragment fragment;
	RestoreHighlightRunnable(ViewerFragment viewerFragment) {
		fragment = viewerFragment;
	}
	
	@Override
	public void run() {
		fragment.restoreAudio();
	}

}
