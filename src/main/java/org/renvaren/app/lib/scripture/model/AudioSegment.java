package org.renvaren.app.lib.scripture.model;

import org.renvaren.app.lib.common.app.AudioFile;

/**
 * The audio of one chapter (chapter number 0: the whole book): a main file, an optional extra
 * (background) file, the verse timings and how the extra audio follows the previous chapter. The
 * files are given the segment's timing list (the extra file only when it has none).
 */
public class AudioSegment
{
	private final int chapterNumber;
	private AudioFile audioFile;
	private AudioFile extraAudioFile;
	private SegmentPlayMode mode = SegmentPlayMode.NONE;
	private int duration = -1;
	private final VerseList verses = new VerseList();
	private boolean startSet;

	public AudioSegment(int chapterNumber)
	{
		this.chapterNumber = chapterNumber;
	}

	public int getChapterNumber()
	{
		return chapterNumber;
	}

	public SegmentPlayMode getMode()
	{
		return mode;
	}

	public void setMode(SegmentPlayMode mode)
	{
		this.mode = mode;
	}

	public boolean hasAudioFile()
	{
		return audioFile != null;
	}

	public AudioFile getAudioFile()
	{
		return audioFile;
	}

	public void setAudioFile(AudioFile audioFile)
	{
		this.audioFile = audioFile;
		audioFile.setTimings(verses);
	}

	public boolean hasExtraAudio()
	{
		return extraAudioFile != null;
	}

	public AudioFile getExtraAudioFile()
	{
		return extraAudioFile;
	}

	public void setExtraAudioFile(AudioFile extraAudioFile)
	{
		this.extraAudioFile = extraAudioFile;
		if (extraAudioFile.getTimings() == null)
			extraAudioFile.setTimings(verses);
	}

	public boolean isDurationUnset()
	{
		return duration < 0;
	}

	public int getDuration()
	{
		return duration;
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	/**
	 * The declared duration, else the end of the last timing, else 0.
	 */
	int getLength()
	{
		if (!isDurationUnset())
			return duration;
		return hasTimings() ? verses.getLast().getEndTime() : 0;
	}

	public boolean hasTimings()
	{
		return !verses.isEmpty();
	}

	public VerseList getVerses()
	{
		return verses;
	}

	public boolean isStartSet()
	{
		return startSet;
	}
}
