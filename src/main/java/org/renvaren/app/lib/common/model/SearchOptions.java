/*
 * Plain holder for one search: setters fill the text, pattern, pattern flags and the whole-word
 * and accent options before the search runs. Only matchCount changes while the search runs.
 */
package org.renvaren.app.lib.common.model;

/**
 * The parameters of one search and its running match count, which the search thread raises while
 * the UI reads it.
 */
public class SearchOptions
{
	private String text;
	private String pattern;
	private boolean wholeWords;
	private boolean matchAccents;
	private int patternFlags;
	/**
	 * volatile so another thread sees each new count without locking; matchCount++ is a separate
	 * read and write, so the count stays exact only with a single thread raising it.
	 */
	private volatile int matchCount;

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getPattern()
	{
		return pattern;
	}

	public void setPattern(String pattern)
	{
		this.pattern = pattern;
	}

	public boolean isWholeWords()
	{
		return wholeWords;
	}

	public void setWholeWords(boolean wholeWords)
	{
		this.wholeWords = wholeWords;
	}

	public boolean isMatchAccents()
	{
		return matchAccents;
	}

	public void setMatchAccents(boolean matchAccents)
	{
		this.matchAccents = matchAccents;
	}

	public int getPatternFlags()
	{
		return patternFlags;
	}

	public void setPatternFlags(int patternFlags)
	{
		this.patternFlags = patternFlags;
	}

	public int getMatchCount()
	{
		return matchCount;
	}

	public void incrementMatchCount()
	{
		matchCount++;
	}
}
