/*
 * Passes each touch on the chapter first to the scale detector, when one exists, and then to the
 * gesture detector. It also stamps lastScrollTime and returns the gesture detector's result.
 */
package org.renvaren.app.android.scripture.fragment;

import android.view.MotionEvent;
import android.view.View;

class ChapterTouchListener implements View.OnTouchListener {
	final ChapterFragment chapter;

	ChapterTouchListener(ChapterFragment chapterFragment) {
		this.chapter = chapterFragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (chapter.scaleDetector != null)
			chapter.scaleDetector.onTouchEvent(event);
		boolean flag = chapter.gestureDetector.onTouchEvent(event);
		chapter.lastScrollTime = System.currentTimeMillis();
		return flag;
	}
}
