/*
 * Keeps one selector and its properties in a LinkedHashMap, so properties stay in the order they
 * were first set, and setting a name again replaces its value without moving it.
 */
package org.renvaren.app.lib.common.config.styles;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A CSS rule: a selector and its property values.
 */
public class StyleRule
{
	private final String selector;
	private final Map<String, String> properties = new LinkedHashMap<String, String>();

	public StyleRule(String selector)
	{
		this.selector = selector;
	}

	public String getSelector()
	{
		return selector;
	}

	public boolean hasProperty(String name)
	{
		return properties.containsKey(name);
	}

	/**
	 * Returns null for a name that was never set.
	 */
	public String getProperty(String name)
	{
		return properties.get(name);
	}

	public void setProperty(String name, String value)
	{
		properties.put(name, value);
	}
}
