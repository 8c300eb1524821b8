package org.renvaren.app.android.scripture.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Class to respond to double-tap or single-tap gesture on the chapter text.
 */
class ChapterGestureListener implements GestureDetector.OnDoubleTapListener {
	/**
	 * Comment callbacks return false, so this listener never reports a tap as consumed.
	 */
	final ChapterFragment chapter;

	ChapterGestureListener(ChapterFragment chapterFragment) {
		this.chapter = chapterFragment;
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent event) {
		chapter.screenTapListener.onDoubleTap();
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	// a single tap straight after a link was followed is ignored
	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		if (!chapter.linkFollowed)
			chapter.screenTapListener.onSingleTap();
		// The flag is cleared after every confirmed single tap, so only the first tap after a link
		// is skipped.
		chapter.linkFollowed = false;
		return false;
	}
}
