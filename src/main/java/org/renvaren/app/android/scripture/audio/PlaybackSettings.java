/*
 * Collects chapter audio URLs in memory and writes them to the given SharedPreferences only when
 * save is called.
 */
package org.renvaren.app.android.scripture.audio;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Chapter;

/**
 * Persistent store of the audio URLs resolved for chapters, kept in the given preferences under
 * "audio-url-BOOK-CHAPTER".
 */
public class PlaybackSettings
{
	private final SharedPreferences preferences;
	private final Map<String, String> urls = new HashMap<String, String>();

	public PlaybackSettings(SharedPreferences preferences)
	{
		this.preferences = preferences;
	}

	public void setAudioUrl(Book book, Chapter chapter, String url)
	{
		// Key example: book "GEN", chapter 3 gives "audio-url-GEN-3". A later URL for the same
		// chapter replaces the earlier one.
		urls.put("audio-url-" + book.getId() + "-" + chapter.getNumber(), url);
	}

	public void save()
	{
		SharedPreferences.Editor editor = preferences.edit();
		for (Map.Entry<String, String> entry : urls.entrySet())
		{
			editor.putString(entry.getKey(), entry.getValue());
		}
		// apply commits in the background. The map is not cleared, so each save rewrites every URL
		// set so far.
		editor.apply();
	}
}
