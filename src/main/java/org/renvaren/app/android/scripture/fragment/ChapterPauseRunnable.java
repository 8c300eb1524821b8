/*
 * Stops the illustration animation of the viewer's top chapter fragment when run, and does nothing
 * if no such fragment exists.
 */
package org.renvaren.app.android.scripture.fragment;

class ChapterPauseRunnable implements Runnable {

	final ViewerFragment fragment;
	ChapterPauseRunnable(ViewerFragment viewerFragment) {
		fragment = viewerFragment;
	}
	
	@Override
	public void run() {
		ChapterFragment chapter = fragment.getTopChapterFragment();
		if (chapter != null) {
			chapter.stopIllustrationAnimation();
		}
	}

}
