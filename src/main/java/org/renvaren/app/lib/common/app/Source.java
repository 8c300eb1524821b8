package org.renvaren.app.lib.common.app;

/**
 * An audio source: where its files come from, with the FCBH API key and audio id when it is a
 * Faith Comes By Hearing source.
 */
public class Source
{
	private final String id;
	private final SourceType type;
	private String key;
	private String audioId;

	public Source(String id, SourceType type)
	{
		this.id = id;
		this.type = type;
	}

	public String getId()
	{
		return id;
	}

	public SourceType getType()
	{
		return type;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getAudioId()
	{
		return audioId;
	}

	public void setAudioId(String audioId)
	{
		this.audioId = audioId;
	}
}
