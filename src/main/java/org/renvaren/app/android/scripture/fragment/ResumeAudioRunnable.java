/*
 * Calls the viewer fragment's resumeAudio when run, so the resume can be posted or delayed.
 */
package org.renvaren.app.android.scripture.fragment;

class ResumeAudioRunnable implements Runnable {

	final ViewerFragment fragment;
	ResumeAudioRunnable(ViewerFragment viewerFragment) {
		fragment = viewerFragment;
	}
	
	@Override
	public void run() {
		fragment.resumeAudio();
	}

}
