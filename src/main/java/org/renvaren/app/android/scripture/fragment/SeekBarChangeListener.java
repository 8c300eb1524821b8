/*
 * Maps user drags on the seek bar to chapters. The bar position is scaled into the book's whole
 * duration, and the chapter at that point is selected. Progress changes made by code, and touch
 * start and stop, are ignored.
 */
package org.renvaren.app.android.scripture.fragment;

import android.widget.SeekBar;

import org.renvaren.app.android.scripture.audio.PlaybackState;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Chapter;

class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

	final ViewerFragment fragment;
	SeekBarChangeListener(ViewerFragment viewerFragment) {
		fragment = viewerFragment;
	}
	
	@Override
	public void onProgressChanged(SeekBar aSeekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			Book book = fragment.getCurrentBook();
			Chapter chapter = fragment.getCachedChapter();
			// Scales progress to a point in the book before the division, so 50 of max 100 with a
			// duration of 3600000 gives 1800000.
			Chapter newChapter = book.getChapter(
					book.getChapterNumberAt(book.getDuration() * progress / aSeekBar.getMax()));
			// Compares by reference. Only a move into another chapter resets the audio state,
			// refreshes the pages and leaves playback paused.
			if (newChapter != chapter) {
				fragment.clearAudioState();
				fragment.selectChapter(newChapter);
				fragment.updatePages(true);
				fragment.updateAudioState();
				fragment.setPlaybackState(PlaybackState.PAUSED);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	
}
