package org.renvaren.app.android.scripture.fragment;

class ChapterPrevRunnable implements Runnable {

	final ViewerFragment fragment;
	ChapterPrevRunnable(ViewerFragment ViewerFragment) {
		fragment = ViewerFragment;
	}
	
	@Override
	public void run() {
		// Does nothing without a current chapter fragment; otherwise starts its illustration
		// animation.
		ChapterFragment chapter = fragment.getTopChapterFragment();
		if (chapter != null) {
			chapter.startIllustrationAnimation();
		}
	}

}
