package com.faithcomesbyhearing.dbt.model;

/**
 * Where audio files are served from: URL scheme and base (stand-in, see com.faithcomesbyhearing.dbt.g).
 */
public class AudioLocation
{
	private final String protocol;
	private final String baseUrl;

	public AudioLocation(String protocol, String baseUrl)
	{
		this.protocol = protocol;
		this.baseUrl = baseUrl;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public String getBaseUrl()
	{
		return baseUrl;
	}
}
