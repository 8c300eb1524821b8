package org.renvaren.app.lib.common.model;

import org.renvaren.app.lib.scripture.model.PropertyMap;

/**
 * Named settings from the configuration. Booleans are stored as "true" or "false".
 */
public class Settings extends PropertyMap
{
	public String getString(String key)
	{
		String value = getValue(key);
		return value != null ? value : "";
	}

	public boolean getBoolean(String key)
	{
		return getBoolean(key, false);
	}

	public boolean isEnabled(String key)
	{
		return getBoolean(key);
	}
}
