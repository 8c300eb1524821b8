package org.renvaren.app.lib.common.app;

import org.renvaren.app.lib.scripture.model.VerseList;

/**
 * One audio file of a chapter: its local name, an optional alternate name that is preferred, the
 * download URL, its verse timings and its length in ms (0 if unknown).
 */
public class AudioFile
{
	private String fileName;
	private String alternateFileName;
	private String url;
	private String timingFileName;
	private VerseList timings;
	private int duration;

	public AudioFile(String fileName)
	{
		this.fileName = fileName;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public boolean hasAlternateFile()
	{
		return alternateFileName != null && alternateFileName.length() > 0;
	}

	public String getAlternateFileName()
	{
		return alternateFileName;
	}

	public void setAlternateFileName(String alternateFileName)
	{
		this.alternateFileName = alternateFileName;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public boolean isUrlResolved()
	{
		return url != null && url.length() > 0;
	}

	public String getTimingFileName()
	{
		return timingFileName;
	}

	public void setTimingFileName(String timingFileName)
	{
		this.timingFileName = timingFileName;
	}

	public VerseList getTimings()
	{
		return timings;
	}

	public void setTimings(VerseList timings)
	{
		this.timings = timings;
	}

	public int getDuration()
	{
		return duration;
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}
}
