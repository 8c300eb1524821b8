package org.renvaren.app.android.scripture.fragment;

class ChapterNextRunnable implements Runnable {

	final ViewerFragment fragment;
	ChapterNextRunnable(ViewerFragment ViewerFragment) {
		fragment = ViewerFragment;
	}
	
	@Override
	public void run() {
		// Does nothing without a current chapter fragment; otherwise pauses its illustration
		// animation.
		ChapterFragment chapter = fragment.getTopChapterFragment();
		if (chapter != null) {
			chapter.pauseIllustrationAnimation();
		}
	}

}
