/*
 * Single instance that builds Typefaces from a configured style, caches them per family and
 * weight/style flags, and applies them together with the style's font size to TextViews. The cache
 * is a plain HashMap shared by all callers and keeps every combination requested for the life of
 * the process.
 */
package org.renvaren.app.android.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.scripture.config.AppConfig;
import org.renvaren.app.lib.scripture.model.Project;

/**
 * Gives views the font of a configured style (e.g. "ui.menu"): its font-family, font-weight,
 * font-style and font-size. Families are looked up among the device fonts, as the web views do.
 */
public enum FontManager
{
	INSTANCE;

	private final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	public Typeface getTypeface(Context context, Project project, String style)
	{
		AppConfig config = project.getConfig();
		String family = config.getStyleValue(style, "font-family");
		if (StringUtils.isEmpty(family))
		{
			return null;
		}
		int flags = 0;
		if ("bold".equalsIgnoreCase(config.getStyleValue(style, "font-weight")))
		{
			flags |= Typeface.BOLD;
		}
		if ("italic".equalsIgnoreCase(config.getStyleValue(style, "font-style")))
		{
			flags |= Typeface.ITALIC;
		}
		// The key joins family and flags, e.g. "serif/3" for bold italic, since Typeface.BOLD is 1
		// and Typeface.ITALIC is 2.
		String key = family + "/" + flags;
		Typeface typeface = typefaces.get(key);
		if (typeface == null)
		{
			// The family is trimmed for creation, but the key keeps the untrimmed text.
			typeface = Typeface.create(family.trim(), flags);
			typefaces.put(key, typeface);
		}
		return typeface;
	}

	public void applyFont(Project project, TextView view, String style, Context context)
	{
		applyFont(project, view, style, getTypeface(context, project, style));
	}

	public void applyFont(Project project, TextView view, String style, Typeface typeface)
	{
		if (typeface != null)
		{
			view.setTypeface(typeface);
		}
		// "18px" becomes 18 and is applied in dip; a parsed result of 0 or less leaves the view's
		// text size unchanged.
		int size = StringUtils.toInt(project.getConfig().getStyleValue(style, "font-size").replace("px", ""));
		if (size > 0)
		{
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		}
	}
}
