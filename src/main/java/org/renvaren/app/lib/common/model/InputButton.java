package org.renvaren.app.lib.common.model;

/**
 * A search input button: its label and the text it inserts.
 */
public class InputButton
{
	private final String label;
	private final String value;

	public InputButton(String label, String value)
	{
		this.label = label;
		this.value = value;
	}

	public String getLabel()
	{
		return label;
	}

	public String getValue()
	{
		return value;
	}
}
