package org.renvaren.app.lib.scripture.model;

/**
 * A timed verse or phrase of an audio segment. The id is the verse's element id in the page;
 * times are in ms.
 */
public class Verse
{
	private final String id;
	private final int startTime;
	private int endTime;
	private String text = "";
	private int chapterNumber;

	public Verse(String id, int startTime, int endTime)
	{
		this.id = id;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String getId()
	{
		return id;
	}

	public int getStartTime()
	{
		return startTime;
	}

	public int getEndTime()
	{
		return endTime;
	}

	public void setEndTime(int endTime)
	{
		this.endTime = endTime;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public int getChapterNumber()
	{
		return chapterNumber;
	}

	public void setChapterNumber(int chapterNumber)
	{
		this.chapterNumber = chapterNumber;
	}
}
