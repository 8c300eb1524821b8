/*
 * Stateless static helpers for text from books and configuration. isEmpty, isNotEmpty, hasText,
 * hasSeparator and toInt accept null. The path, split, beforeSeparator and escape helpers need a
 * non-null string.
 */
package org.renvaren.app.lib.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe string helpers. Ids of verse parts carry ID_SEPARATOR between the verse id and the
 * part number, for example "3+1".
 */
public class StringUtils
{
	public static final char ID_SEPARATOR = '+';

	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s)
	{
		return !isEmpty(s);
	}

	public static boolean hasText(String s)
	{
		return s != null && s.trim().length() > 0;
	}

	/**
	 * Blank, non-numeric or out-of-range text gives 0, so 0 also stands for a missing value; " 12
	 * " gives 12 after trimming.
	 */
	public static int toInt(String s)
	{
		if (isEmpty(s))
			return 0;
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public static String getFileName(String path)
	{
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static String getBaseName(String path)
	{
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name that starts with its only dot whole, so ".cfg" stays ".cfg", while
		// "a/book.sfm" gives "book".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public static List<String> split(String text, char sep)
	{
		List<String> result = new ArrayList<String>();
		int start = 0;
		int pos;
		while ((pos = text.indexOf(sep, start)) >= 0)
		{
			result.add(text.substring(start, pos));
			start = pos + 1;
		}
		// The tail after the last separator is always added, so "a,,b" gives three parts with an
		// empty middle, and "" gives one empty part.
		result.add(text.substring(start));
		return result;
	}

	public static boolean hasSeparator(String id)
	{
		return id != null && id.indexOf(ID_SEPARATOR) >= 0;
	}

	public static String beforeSeparator(String id)
	{
		int pos = id.indexOf(ID_SEPARATOR);
		return pos >= 0 ? id.substring(0, pos) : id;
	}

	/**
	 * Milliseconds as m:ss, or h:mm:ss from one hour on.
	 */
	public static String formatDuration(int ms)
	{
		int seconds = Math.max(ms, 0) / 1000;
		int hours = seconds / 3600;
		// For example 3725000 ms is 3725 s: 1 hour, 62 % 60 = 2 minutes and 5 seconds, shown as
		// 1:02:05; negative input shows 0:00.
		int minutes = seconds / 60 % 60;
		seconds = seconds % 60;
		if (hours > 0)
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		return String.format("%d:%02d", minutes, seconds);
	}

	/**
	 * Replaces each \\uXXXX escape with its character.
	 */
	public static String resolveEscapes(String s)
	{
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length())
		{
			char c = s.charAt(i);
			// i + 5 < length makes sure four characters follow before isHex reads them; a short or
			// non-hex escape is copied unchanged.
			if (c == '\\' && i + 5 < s.length() && s.charAt(i + 1) == 'u' && isHex(s, i + 2))
			{
				sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 6;
			}
			else
			{
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int start)
	{
		for (int i = start; i < start + 4; i++)
		{
			if (Character.digit(s.charAt(i), 16) < 0)
				return false;
		}
		return true;
	}
}
