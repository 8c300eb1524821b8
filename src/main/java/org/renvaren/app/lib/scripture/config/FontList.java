/*
 * Looks fonts up by the key "family/weight/style"; a combination with no entry gives null.
 */
package org.renvaren.app.lib.scripture.config;

import java.util.HashMap;
import java.util.Map;

import org.renvaren.app.lib.common.model.font.FontInfo;

/**
 * The configured fonts by family, weight and style.
 */
public class FontList
{
	private final Map<String, FontInfo> fonts = new HashMap<String, FontInfo>();

	public FontInfo findFont(String family, String weight, String style)
	{
		return fonts.get(family + "/" + weight + "/" + style);
	}
}
