package org.renvaren.app.lib.scripture.text;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.scripture.format.styles.StyleType;
import org.renvaren.app.lib.scripture.model.Chapter;
import org.renvaren.app.lib.scripture.model.Marker;

/**
 * Turns SFM element content into plain text (for search and phrases) and encodes text for HTML.
 */
public class TextHelper
{
	private static final Pattern NOTE = Pattern.compile("\\\\(f|fe|x|fig)\\s.*?\\\\\\1\\*");
	private static final Pattern ATTRIBUTES = Pattern.compile("\\|[^\\\\]*(?=\\\\\\+?[a-z]+[0-9]*\\*)");
	private static final Pattern MARKER = Pattern.compile("\\\\\\+?[a-z]+[0-9]*(\\*| ?)");
	private static final Pattern TAG = Pattern.compile("<[^>]*>");
	private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");
	private static final Pattern HIGHLIGHT = Pattern.compile("<b><u>|</u></b>");

	/**
	 * Drops footnotes, cross references, figures and word attributes (\w word|lemma\w*), which are
	 * not shown as part of the text.
	 */
	public String preprocess(String content)
	{
		return ATTRIBUTES.matcher(NOTE.matcher(content).replaceAll("")).replaceAll("");
	}

	/**
	 * Removes HTML tags and SFM markers, keeping the text between them.
	 */
	public String removeMarkup(String s)
	{
		return MARKER.matcher(TAG.matcher(s).replaceAll("")).replaceAll("");
	}

	public String normalizeWhitespace(String s)
	{
		return s.replaceAll("\\s+", " ").trim();
	}

	public String decodeEntities(String s)
	{
		Matcher m = ENTITY.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			String name = m.group(1);
			String value;
			if (name.startsWith("#x") || name.startsWith("#X"))
				value = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
			else if (name.startsWith("#"))
				value = new String(Character.toChars(Integer.parseInt(name.substring(1))));
			else if (name.equals("amp"))
				value = "&";
			else if (name.equals("lt"))
				value = "<";
			else if (name.equals("gt"))
				value = ">";
			else if (name.equals("quot"))
				value = "\"";
			else if (name.equals("apos"))
				value = "'";
			else if (name.equals("nbsp"))
				value = "\u00a0";
			else
				value = m.group();
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Escapes the text for HTML but keeps the search highlight tags &lt;b&gt;&lt;u&gt; and
	 * &lt;/u&gt;&lt;/b&gt; as they are.
	 */
	public String encodeForDisplay(String s)
	{
		Matcher m = HIGHLIGHT.matcher(s);
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		while (m.find())
		{
			sb.append(encode(s.substring(pos, m.start()))).append(m.group());
			pos = m.end();
		}
		return sb.append(encode(s.substring(pos))).toString();
	}

	public static String encode(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public String toPlainText(String content)
	{
		return decodeEntities(normalizeWhitespace(removeMarkup(preprocess(content))));
	}

	/**
	 * The plain text of each verse of the chapter, in order, keyed by verse id (the \v value).
	 * Headings and comments inside a verse are left out.
	 */
	public Map<String, String> getVerseTexts(Chapter chapter)
	{
		Map<String, String> verses = new LinkedHashMap<String, String>();
		String id = null;
		for (Marker marker : chapter.getMarkers())
		{
			String tag = marker.getTag();
			if (tag.equals("v"))
			{
				id = marker.getValue();
				verses.put(id, "");
			}
			else if (tag.equals("c") || !StyleType.of(tag).isEmpty())
			{
				continue;
			}
			String text = toPlainText(marker.getText());
			if (id != null && !text.isEmpty())
				verses.put(id, (verses.get(id) + " " + text).trim());
		}
		return verses;
	}
}
