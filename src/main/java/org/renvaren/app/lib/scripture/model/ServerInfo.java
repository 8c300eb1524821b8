package org.renvaren.app.lib.scripture.model;

/**
 * The audio server account: its login id.
 */
public class ServerInfo
{
	private final String id;

	public ServerInfo(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}
}
