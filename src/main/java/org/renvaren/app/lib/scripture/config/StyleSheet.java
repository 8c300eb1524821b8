/*
 * Keeps style rules in the order they were added and answers property lookups by scanning them in
 * that order; style types come from StyleType, not from the rules.
 */
package org.renvaren.app.lib.scripture.config;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.renvaren.app.lib.common.config.styles.StyleRule;
import org.renvaren.app.lib.scripture.format.styles.StyleType;

/**
 * The project's style rules in order, and the style types of each style name (see StyleType.of).
 */
public class StyleSheet
{
	private final List<StyleRule> rules = new ArrayList<StyleRule>();

	public void addRule(StyleRule rule)
	{
		rules.add(rule);
	}

	public List<StyleRule> getRules()
	{
		return rules;
	}

	public String getPropertyValue(String selector, String property)
	{
		String value = "";
		for (StyleRule rule : rules)
		{
			// Each matching rule overwrites value, so the last matching rule added wins; with no
			// match the result is "".
			if (rule.getSelector().equals(selector) && rule.hasProperty(property))
			{
				value = rule.getProperty(property);
			}
		}
		return value;
	}

	public EnumSet<StyleType> getStyleTypes(String styleName)
	{
		return StyleType.of(styleName);
	}
}
