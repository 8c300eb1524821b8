package org.renvaren.app.lib.scripture.format.styles;

import java.util.EnumSet;

/**
 * How a chapter element's style is treated by search. Style names are SFM tags.
 */
public enum StyleType
{
	VERSE_NUMBER,
	SECTION_HEADING,
	COMMENT;

	/**
	 * The types of an SFM tag: "v" is a verse number, headings such as "s1", "ms" or "r" are section
	 * headings, "rem" is a comment; any other tag has none.
	 */
	public static EnumSet<StyleType> of(String tag)
	{
		if (tag.equals("v"))
			return EnumSet.of(VERSE_NUMBER);
		if (tag.equals("rem"))
			return EnumSet.of(COMMENT);
		if (tag.matches("(s|ms|mr|sr|r|d|sp|cl|is)[0-9]?"))
			return EnumSet.of(SECTION_HEADING);
		return EnumSet.noneOf(StyleType.class);
	}
}
