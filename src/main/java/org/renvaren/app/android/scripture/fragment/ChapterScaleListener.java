/*
 * Turns pinch gestures on the chapter into font size changes. Calls are throttled through the
 * fragment's lastScaleTime, and each accepted call applies the new config font size to the chapter
 * and notifies fontSizeListener.
 */
package org.renvaren.app.android.scripture.fragment;

import android.view.ScaleGestureDetector;

import org.renvaren.app.lib.scripture.config.AppConfig;

class ChapterScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final ChapterFragment chapter;

	ChapterScaleListener(ChapterFragment chapterFragment) {
		this.chapter = chapterFragment;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// change the font size at most once every 100 ms while pinching
		if ((System.currentTimeMillis() - chapter.lastScaleTime) > 100) {
			// The factor is truncated to a whole percentage, so 1.004 gives 100 and no size
			// change, yet the listener is still notified and the time is reset.
			int scaleFactor100 = (int) (detector.getScaleFactor() * 100);
			AppConfig settings = chapter.getConfig();
			if (scaleFactor100 > 100) {
				settings.increaseFontSize();
				chapter.setFontSize(settings.getFontSize());
			} else if (scaleFactor100 < 100) {
				settings.decreaseFontSize();
				chapter.setFontSize(settings.getFontSize());
			}
			chapter.fontSizeListener.onReady();
			chapter.lastScaleTime = System.currentTimeMillis();
		}
		// Returning true marks the event as handled, so the detector measures the next factor from
		// this point.
		return true;
	}
}
