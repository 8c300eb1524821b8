package org.renvaren.app.android.scripture.audio;

import org.renvaren.app.lib.scripture.model.Book;

/**
 * Implemented by the host activity of the viewer and chapter pages.
 */
public interface PlaybackListener
{
	void onBookChanged(Book book);

	void seekToVerse(String verseId);

	void onPlayChapter(String id);

	void onViewerRefresh();
}
