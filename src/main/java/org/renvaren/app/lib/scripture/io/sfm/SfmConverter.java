package org.renvaren.app.lib.scripture.io.sfm;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.scripture.config.SfmOptions;
import org.renvaren.app.lib.scripture.format.styles.StyleType;
import org.renvaren.app.lib.scripture.io.config.ConfigReader;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Chapter;
import org.renvaren.app.lib.scripture.model.ChapterElement;
import org.renvaren.app.lib.scripture.model.Marker;

/**
 * Reads SFM book lines into the model and writes a book back as SFM lines, one marker a line
 * ("\tag[ value][ text]", the value being the number of \c and \v). Character styles closed on the
 * same line (\w ...\w*) and notes (\f ...\f*, \x ...\x*, \fig ...\fig*) stay in the text; any other
 * marker starts a new Marker. Text without a leading marker continues the previous marker.
 */
public class SfmConverter
{
	private static final Pattern MARKER = Pattern.compile("\\\\(\\+?[a-z]+[0-9]*)(\\*?)");
	private static final Pattern HEADER = Pattern.compile("id|ide|h[0-9]?|toc[a-z]?[0-9]?|rem|usfm|sts");
	private static final Pattern TITLE = Pattern.compile("mt[0-9]?");
	private static final Pattern FIGURE_FILE = Pattern.compile("\\\\fig\\s[^\\\\]*src=\"([^\"]*)\"");
	/**
	 * Reading and writing follow the fixed rules above; no option changes them.
	 */
	public SfmConverter(SfmOptions options)
	{
	}

	/**
	 * Replaces the book's content: header, title and introduction markers before the first \c, then
	 * one chapter per \c. The book takes its name from \h when it has none, and is marked loaded. A
	 * chapter's illustration gets the animation of the book's setting "animation CHAPTER".
	 */
	public void readBook(List<String> lines, Book book)
	{
		book.unload();
		Chapter chapter = null;
		for (Marker marker : readMarkers(lines))
		{
			if (marker.getTag().equals("c"))
			{
				chapter = new Chapter(StringUtils.toInt(marker.getValue()));
				book.addChapter(chapter);
			}
			if (chapter != null)
				chapter.getMarkers().add(marker);
			else
				addBookMarker(book, marker);
		}
		if (book.hasIntroduction())
			updateChapter(book.getIntroduction());
		for (Chapter each : book.getChapters())
		{
			updateChapter(each);
			String animation = book.getSettings().getValue("animation " + each.getNumber());
			if (animation != null)
				each.setAnimation(ConfigReader.readAnimation(animation));
		}
		for (Marker marker : book.getHeaderMarkers())
		{
			if (book.getName().isEmpty() && marker.getTag().equals("h"))
				book.setName(marker.getText());
		}
		book.setLoaded();
	}

	public List<String> writeBook(Book book)
	{
		List<Marker> markers = new ArrayList<Marker>(book.getHeaderMarkers());
		markers.addAll(book.getTitleMarkers());
		if (book.hasIntroduction())
			markers.addAll(book.getIntroduction().getMarkers());
		for (Chapter chapter : book.getChapters())
			markers.addAll(chapter.getMarkers());
		List<String> lines = new ArrayList<String>();
		for (Marker marker : markers)
		{
			lines.add("\\" + marker.getTag() + (marker.getValue().isEmpty() ? "" : " " + marker.getValue())
					+ (marker.getText().isEmpty() ? "" : " " + marker.getText()));
		}
		return lines;
	}

	/**
	 * Puts a marker from before the first chapter into the book's header (\id, \h, \toc, ...), titles
	 * (\mt) or introduction (anything else), creating the introduction when needed.
	 */
	public static void addBookMarker(Book book, Marker marker)
	{
		if (HEADER.matcher(marker.getTag()).matches())
		{
			book.getHeaderMarkers().add(marker);
		}
		else if (TITLE.matcher(marker.getTag()).matches())
		{
			book.getTitleMarkers().add(marker);
		}
		else
		{
			if (!book.hasIntroduction())
				book.setIntroduction(new Chapter(0));
			book.getIntroduction().getMarkers().add(marker);
		}
	}

	public static boolean isHeaderOrTitle(String tag)
	{
		return HEADER.matcher(tag).matches() || TITLE.matcher(tag).matches();
	}

	public static List<Marker> readMarkers(List<String> lines)
	{
		List<Marker> markers = new ArrayList<Marker>();
		for (String fileLine : lines)
		{
			String line = fileLine.replace("\uFEFF", "");
			List<Integer> starts = findMarkerStarts(line);
			String leading = line.substring(0, starts.isEmpty() ? line.length() : starts.get(0)).trim();
			if (!leading.isEmpty())
			{
				if (markers.isEmpty())
					markers.add(new Marker("p", "", leading));
				else
					appendText(markers.get(markers.size() - 1), leading);
			}
			for (int i = 0; i < starts.size(); i++)
			{
				int end = i + 1 < starts.size() ? starts.get(i + 1) : line.length();
				markers.add(toMarker(line.substring(starts.get(i) + 1, end).trim()));
			}
		}
		return markers;
	}

	/**
	 * The positions of the markers that start a new Marker: not notes, note parts or character styles
	 * closed later on the line.
	 */
	private static List<Integer> findMarkerStarts(String line)
	{
		List<Integer> starts = new ArrayList<Integer>();
		Matcher m = MARKER.matcher(line);
		int pos = 0;
		while (m.find(pos))
		{
			String tag = m.group(1);
			pos = m.end();
			if (!m.group(2).isEmpty())
				continue;
			if (tag.matches("f|fe|x|fig"))
			{
				int close = line.indexOf("\\" + tag + "*", pos);
				pos = close < 0 ? line.length() : close + tag.length() + 2;
			}
			else if (line.indexOf("\\" + tag + "*", pos) < 0)
			{
				starts.add(m.start());
			}
		}
		return starts;
	}

	/**
	 * "v 3 In the beginning" gives tag "v", value "3" and the text; other markers have value "".
	 */
	private static Marker toMarker(String segment)
	{
		String[] parts = segment.split("\\s+", 2);
		String tag = parts[0];
		String rest = parts.length > 1 ? parts[1] : "";
		if (tag.equals("c") || tag.equals("v"))
		{
			String[] valueAndText = rest.split("\\s+", 2);
			return new Marker(tag, valueAndText[0], valueAndText.length > 1 ? valueAndText[1] : "");
		}
		return new Marker(tag, "", rest);
	}

	private static void appendText(Marker marker, String text)
	{
		marker.setText(marker.getText().isEmpty() ? text : marker.getText() + " " + text);
	}

	/**
	 * Rebuilds the chapter's elements and verse ids from its markers: a "v" element per verse number,
	 * then the verse text in the style of the paragraph it is in; headings and comments are not
	 * searchable. A figure right after \c (before any paragraph) is the chapter's illustration.
	 */
	public static void updateChapter(Chapter chapter)
	{
		chapter.getElements().clear();
		chapter.getVerseIds().clear();
		String paragraph = "p";
		for (Marker marker : chapter.getMarkers())
		{
			String tag = marker.getTag();
			String text = marker.getText();
			if (tag.equals("c"))
			{
				Matcher figure = FIGURE_FILE.matcher(text);
				chapter.setIllustrationFilename(figure.find() ? figure.group(1) : "");
			}
			else if (tag.equals("v"))
			{
				chapter.getVerseIds().add(marker.getValue());
				chapter.getElements().add(new ChapterElement("v", marker.getValue(), "", false));
				if (!text.isEmpty())
					chapter.getElements().add(new ChapterElement(paragraph, text, text, true));
			}
			else if (!tag.equals("c") && !HEADER.matcher(tag).matches())
			{
				boolean typed = !StyleType.of(tag).isEmpty();
				if (!typed)
					paragraph = tag;
				if (!text.isEmpty())
					chapter.getElements().add(new ChapterElement(tag, text, text, !typed));
			}
		}
	}
}
