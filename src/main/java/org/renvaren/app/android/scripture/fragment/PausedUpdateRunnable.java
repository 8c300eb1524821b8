/*
 * Pauses, rather than stops, the illustration animation of the viewer's top chapter fragment, and
 * skips the call when none exists.
 */
package org.renvaren.app.android.scripture.fragment;

class PausedUpdateRunnable implements Runnable {

	final ViewerFragment fragment;
	PausedUpdateRunnable(ViewerFragment viewerFragment) {
		fragment = viewerFragment;
	}
	
	@Override
	public void run() {
		ChapterFragment chapter = fragment.getTopChapterFragment();
		if (chapter != null) {
			chapter.pauseIllustrationAnimation();
		}
	}

}
