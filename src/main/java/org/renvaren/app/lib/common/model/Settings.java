package org.renvaren.app.lib.common.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Named settings from the configuration. Booleans are stored as "true" or "false".
 */
public class Settings
{
	private final Map<String, String> values = new HashMap<String, String>();

	public void setValue(String key, String value)
	{
		values.put(key, value);
	}

	public String getString(String key)
	{
		String value = values.get(key);
		return value != null ? value : "";
	}

	public boolean getBoolean(String key)
	{
		return "true".equalsIgnoreCase(getString(key).trim());
	}

	public boolean isEnabled(String key)
	{
		return getBoolean(key);
	}
}
