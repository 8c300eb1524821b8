package org.renvaren.app.lib.scripture.config;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renvaren.app.lib.common.config.styles.StyleRule;
import org.renvaren.app.lib.scripture.format.styles.StyleType;

/**
 * The project's style rules in order, and the style types of each style name.
 */
public class StyleSheet
{
	private final List<StyleRule> rules = new ArrayList<StyleRule>();
	private final Map<String, EnumSet<StyleType>> styleTypes = new HashMap<String, EnumSet<StyleType>>();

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
			if (rule.getSelector().equals(selector) && rule.hasProperty(property))
			{
				value = rule.getProperty(property);
			}
		}
		return value;
	}

	public void setStyleTypes(String styleName, EnumSet<StyleType> types)
	{
		styleTypes.put(styleName, types);
	}

	public EnumSet<StyleType> getStyleTypes(String styleName)
	{
		EnumSet<StyleType> types = styleTypes.get(styleName);
		return (types != null) ? types : EnumSet.noneOf(StyleType.class);
	}
}
