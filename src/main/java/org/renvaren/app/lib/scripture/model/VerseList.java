package org.renvaren.app.lib.scripture.model;

import java.util.ArrayList;

/**
 * The timings of an audio segment in playing order, with lookups by id, verse reference, chapter
 * and time.
 */
public class VerseList extends ArrayList<Verse>
{
	private boolean phrases;
	private String phraseSettings = "";

	public Verse getFirst()
	{
		return isEmpty() ? null : get(0);
	}

	public Verse getLast()
	{
		return isEmpty() ? null : get(size() - 1);
	}

	public Verse findById(String id)
	{
		for (Verse verse : this)
		{
			if (verse.getId().equals(id))
				return verse;
		}
		return null;
	}

	/**
	 * Finds the verse with the id, else the first verse whose number or range ("3-5") holds the
	 * reference's verse number.
	 */
	public Verse findByVerseRef(String ref)
	{
		Verse result = findById(ref);
		int number = Reference.leadingNumber(ref);
		for (int i = 0; result == null && number > 0 && i < size(); i++)
		{
			String id = get(i).getId();
			int first = Reference.leadingNumber(id);
			int dash = id.indexOf('-');
			int last = dash >= 0 ? Reference.leadingNumber(id.substring(dash + 1)) : first;
			if (number >= first && number <= last)
				result = get(i);
		}
		return result;
	}

	public Verse findByChapter(int chapterNumber)
	{
		for (Verse verse : this)
		{
			if (verse.getChapterNumber() == chapterNumber)
				return verse;
		}
		return null;
	}

	/**
	 * The verse playing at the position; where one verse ends and the next starts, the next.
	 */
	public Verse findAtTime(int position)
	{
		Verse result = null;
		for (Verse verse : this)
		{
			if (position >= verse.getStartTime() && position <= verse.getEndTime())
				result = verse;
		}
		return result;
	}

	/**
	 * From the first verse's start to the last verse's end of the chapter, or 0 when the chapter has
	 * no timings.
	 */
	public int getChapterDuration(int chapterNumber)
	{
		Verse first = null;
		Verse last = null;
		for (Verse verse : this)
		{
			if (verse.getChapterNumber() == chapterNumber)
			{
				if (first == null)
					first = verse;
				last = verse;
			}
		}
		return first != null ? last.getEndTime() - first.getStartTime() : 0;
	}

	public boolean hasPhrases()
	{
		return phrases;
	}

	public void setPhrases(boolean phrases)
	{
		this.phrases = phrases;
	}

	public String getPhraseSettings()
	{
		return phraseSettings;
	}
}
