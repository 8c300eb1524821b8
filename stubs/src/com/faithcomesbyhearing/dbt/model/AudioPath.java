package com.faithcomesbyhearing.dbt.model;

/**
 * One chapter's audio file, relative to the location's base URL (stand-in, see com.faithcomesbyhearing.dbt.g).
 */
public class AudioPath
{
	private final String path;
	private final String chapterId;

	public AudioPath(String path, String chapterId)
	{
		this.path = path;
		this.chapterId = chapterId;
	}

	public String getPath()
	{
		return path;
	}

	public String getChapterId()
	{
		return chapterId;
	}
}
