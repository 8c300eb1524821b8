package org.renvaren.app.lib.scripture.styles;

/**
 * Tells which style selectors are page CSS that may be pushed into the chapter page as colour rules.
 */
public class StyleSelectors
{
	/**
	 * Excludes empty selectors, native UI styles ("ui.…"), the "highlighting" style, at-rules and
	 * anything that would break a single-quoted JavaScript string or a CSS rule.
	 */
	public static boolean isExcluded(String selector)
	{
		return selector.isEmpty() || selector.startsWith("ui.") || selector.equals("highlighting")
				|| selector.startsWith("@") || selector.matches(".*['\\\\{};\"].*");
	}
}
