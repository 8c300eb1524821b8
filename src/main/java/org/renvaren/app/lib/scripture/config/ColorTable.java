/*
 * Stores each colour under the key "name/theme" and returns "" for a missing pair, so callers
 * never get null.
 */
package org.renvaren.app.lib.scripture.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Named colours per colour theme, as "#rrggbb".
 */
public class ColorTable
{
	private final Map<String, String> colors = new HashMap<String, String>();

	public void put(String colorName, String themeName, String color)
	{
		// A later put for the same name and theme replaces the earlier colour.
		colors.put(colorName + "/" + themeName, color);
	}

	public String getColor(String colorName, String themeName)
	{
		String color = colors.get(colorName + "/" + themeName);
		return (color != null) ? color : "";
	}
}
