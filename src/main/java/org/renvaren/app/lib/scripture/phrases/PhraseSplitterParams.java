package org.renvaren.app.lib.scripture.phrases;

import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Project;

/**
 * What PhraseSplitter works with: the phrase-end characters (from the configuration, or the timing
 * list's own phrase settings, which take precedence) and whether phrases are split for audio.
 */
public class PhraseSplitterParams
{
	private String phraseEndChars;
	private String phraseSettings;
	private boolean audioMode;
	private Book book;
	private Project project;

	public void setPhraseEndChars(String phraseEndChars)
	{
		this.phraseEndChars = phraseEndChars;
	}

	public void setPhraseSettings(String phraseSettings)
	{
		this.phraseSettings = phraseSettings;
	}

	/**
	 * The timing list's phrase settings when set, else the configured characters, else ".;:!?".
	 */
	public String getPhraseEndChars()
	{
		if (phraseSettings != null && !phraseSettings.isEmpty())
			return phraseSettings;
		return phraseEndChars != null && !phraseEndChars.isEmpty() ? phraseEndChars : ".;:!?";
	}

	public boolean isAudioMode()
	{
		return audioMode;
	}

	public void setAudioMode(boolean audioMode)
	{
		this.audioMode = audioMode;
	}

	public void setBook(Book book)
	{
		this.book = book;
	}

	public void setProject(Project project)
	{
		this.project = project;
	}
}
