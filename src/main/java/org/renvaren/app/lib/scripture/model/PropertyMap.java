/*
 * Stores string values by key in a hash map; the boolean accessors read and write those same
 * entries as text.
 */
package org.renvaren.app.lib.scripture.model;

import java.util.HashMap;
import java.util.Map;

/**
 * String-keyed values, with booleans stored as "true" or "false".
 */
public class PropertyMap
{
	private final Map<String, String> values = new HashMap<String, String>();

	public String getValue(String key)
	{
		return values.get(key);
	}

	public void setValue(String key, String value)
	{
		values.put(key, value);
	}

	public boolean getBoolean(String key, boolean defaultValue)
	{
		String value = values.get(key);
		// Only "true", in any case and with spaces trimmed, counts as true (" TRUE " does, "yes"
		// does not); a missing key gives the default.
		return value != null ? "true".equalsIgnoreCase(value.trim()) : defaultValue;
	}

	public void setBoolean(String key, boolean value)
	{
		values.put(key, Boolean.toString(value));
	}
}
