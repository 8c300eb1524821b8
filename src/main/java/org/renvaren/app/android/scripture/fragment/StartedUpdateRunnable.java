/*
 * Starts the illustration animation of the viewer's top chapter fragment when run, and does
 * nothing when there is no top chapter fragment.
 */
package org.renvaren.app.android.scripture.fragment;

class StartedUpdateRunnable implements Runnable {

	final ViewerFragment fragment;
	StartedUpdateRunnable(ViewerFragment viewerFragment) {
		fragment = viewerFragment;
	}
	
	@Override
	public void run() {
		ChapterFragment chapter = fragment.getTopChapterFragment();
		if (chapter != null) {
			chapter.startIllustrationAnimation();
		}
	}

}
