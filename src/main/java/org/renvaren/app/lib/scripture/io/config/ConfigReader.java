package org.renvaren.app.lib.scripture.io.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.renvaren.app.lib.common.app.AudioFile;
import org.renvaren.app.lib.common.app.Source;
import org.renvaren.app.lib.common.app.SourceType;
import org.renvaren.app.lib.common.config.AnimationType;
import org.renvaren.app.lib.common.config.styles.StyleRule;
import org.renvaren.app.lib.common.model.InputButton;
import org.renvaren.app.lib.common.model.InputButtonLine;
import org.renvaren.app.lib.common.model.InputButtonLines;
import org.renvaren.app.lib.common.model.PageMetrics;
import org.renvaren.app.lib.common.model.PagePosition;
import org.renvaren.app.lib.common.resources.ResourceFile;
import org.renvaren.app.lib.common.resources.ResourceType;
import org.renvaren.app.lib.common.util.Platform;
import org.renvaren.app.lib.scripture.config.AppConfig;
import org.renvaren.app.lib.scripture.contents.ContentsItem;
import org.renvaren.app.lib.scripture.contents.ContentsScreen;
import org.renvaren.app.lib.scripture.display.DisplayMode;
import org.renvaren.app.lib.scripture.format.reference.ReferenceFormat;
import org.renvaren.app.lib.scripture.model.AudioSegment;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.BookCollection;
import org.renvaren.app.lib.scripture.model.BookFormat;
import org.renvaren.app.lib.scripture.model.Project;
import org.renvaren.app.lib.scripture.model.SegmentPlayMode;
import org.renvaren.app.lib.scripture.model.Topic;

/**
 * Reads the app configuration, a UTF-8 text of "[section]" headers followed by "key = value" lines
 * ("#" starts a comment line): [app] options ("swipe-disabled = true": no swiping between pages),
 * [features], [settings], [books &lt;collection id&gt;]
 * with "name = ..." and "BOOKID = name | abbreviation | file [| linked files]", [styles] with
 * "selector { property: value; ... }", [colors &lt;theme&gt;], [translations], [contents &lt;screen
 * id&gt;] with "title = ..." and "ITEM = title | subtitle | link", [input-buttons] whose lines are rows
 * of search input buttons "ROW = label label&gt;value ...", [glossary] with "word = entry text"
 * (the topics, in order), [audio &lt;source id&gt;] (see readAudio), [book &lt;BOOKID&gt;] (see
 * readBookOption), and [about], whose lines are the about page's HTML.
 */
public class ConfigReader
{
	private Project project;
	private String section = "";
	private String argument = "";
	private BookCollection collection;
	private Book book;
	private ContentsScreen screen;
	private final StringBuilder about = new StringBuilder();
	private Source audioSource;
	private String audioUrl;

	public void setProject(Project project)
	{
		this.project = project;
	}

	/**
	 * No entry of this format depends on the Android version.
	 */
	public void setAndroidVersion(String release)
	{
	}

	public void parse(InputStream in) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		int lineNumber = 0;
		for (String line = reader.readLine(); line != null; line = reader.readLine())
		{
			lineNumber++;
			String text = line.replace("\uFEFF", "").trim();
			if (section.equals("about") && !text.startsWith("["))
			{
				about.append(line).append("\n");
			}
			else if (!text.isEmpty() && !text.startsWith("#"))
			{
				try
				{
					if (text.startsWith("[") && text.endsWith("]"))
						startSection(text.substring(1, text.length() - 1).trim());
					else
						readEntry(text);
				}
				catch (RuntimeException e)
				{
					throw new IOException("Line " + lineNumber + ": " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Makes sure there is a reference format and stores the about text.
	 */
	public void complete() throws IOException
	{
		AppConfig config = project.getConfig();
		if (config.getReferenceFormat() == null)
			config.setReferenceFormat(new ReferenceFormat(":"));
		project.setAboutText(about.toString());
		if (project.getBookCollections().isEmpty())
			throw new IOException("No [books] section");
	}

	private void startSection(String header)
	{
		String[] parts = header.split("\\s+", 2);
		section = parts[0];
		argument = parts.length > 1 ? parts[1] : "";
		if (section.equals("books"))
		{
			collection = new BookCollection(argument);
			project.getBookCollections().add(collection);
		}
		else if (section.equals("book"))
		{
			book = project.getBookCollections().isEmpty() ? null : project.getBookCollections().get(0).getBook(argument);
			if (book == null)
				throw new IllegalArgumentException("[book BOOKID] of a known book expected");
		}
		else if (section.equals("contents"))
		{
			screen = new ContentsScreen(argument);
			project.getContents().getScreens().add(screen);
			if (project.getContents().getRootItem() == null)
				project.getContents().setRootItem(screen.getItem());
		}
	}

	private void readEntry(String text)
	{
		AppConfig config = project.getConfig();
		if (section.equals("styles"))
		{
			readStyle(text);
			return;
		}
		int equals = text.indexOf('=');
		if (equals < 0)
			throw new IllegalArgumentException("'key = value' expected");
		String key = text.substring(0, equals).trim();
		String value = text.substring(equals + 1).trim();
		if (section.equals("app"))
			readAppOption(key, value);
		else if (section.equals("features"))
			config.getFeatures().setValue(key, value);
		else if (section.equals("settings"))
			config.getSettings().setValue(key, value);
		else if (section.equals("translations"))
			config.addTranslation(key, value);
		else if (section.equals("colors"))
			config.getColors().put(key, argument, value);
		else if (section.equals("books"))
			readBook(key, value);
		else if (section.equals("contents"))
			readContentsItem(key, value);
		else if (section.equals("input-buttons"))
			readInputButtons(value);
		else if (section.equals("glossary"))
			project.getTopicList().add(new Topic(key, value));
		else if (section.equals("audio"))
			readAudio(key, value);
		else if (section.equals("book"))
			readBookOption(key, value);
		else
			throw new IllegalArgumentException("Unknown section [" + section + "]");
	}

	/**
	 * Among the options: "auto-advance" (the audio plays on into the next chapter), "continuous-play"
	 * (continuous audio moves the page to the chapter it plays, else it pauses there), each "true" or
	 * "false", and "start-verse" (the verse, e.g. "3", where chapter audio starts).
	 */
	private void readAppOption(String key, String value)
	{
		AppConfig config = project.getConfig();
		if (key.equals("font-size"))
			config.setFontSize(Integer.parseInt(value));
		else if (key.equals("color-theme"))
			config.setColorTheme(value);
		else if (key.equals("start-chapter"))
			config.setStartChapter(Integer.parseInt(value));
		else if (key.equals("layout"))
			config.setLayoutMode(value.equals("two-pane") ? DisplayMode.TWO_PANE : DisplayMode.SINGLE_PANE);
		else if (key.equals("right-to-left"))
			config.setRightToLeft(Boolean.parseBoolean(value));
		else if (key.equals("splash-duration"))
			config.setSplashDuration(Platform.ANDROID, Long.parseLong(value));
		else if (key.equals("chapter-verse-separator"))
			config.setReferenceFormat(new ReferenceFormat(value));
		else if (key.equals("numeral-digits"))
			config.setNumeralDigits(value);
		else if (key.equals("border"))
			config.setBorderEnabled(Boolean.parseBoolean(value));
		else if (key.equals("audio-playback"))
			config.setAudioPlaybackEnabled(Boolean.parseBoolean(value));
		else if (key.equals("audio-download"))
			config.setAudioDownloadEnabled(Boolean.parseBoolean(value));
		else if (key.equals("analytics"))
			config.getAnalyticsConfig().setEnabled(Boolean.parseBoolean(value));
		else if (key.equals("analytics-tracking-id"))
			config.getAnalyticsConfig().setTrackingId(value);
		else if (key.equals("swipe-disabled"))
			project.setSwipeDisabled(Boolean.parseBoolean(value));
		else if (key.equals("auto-advance"))
			project.setAutoAdvance(Boolean.parseBoolean(value));
		else if (key.equals("continuous-play"))
			project.setContinuousPlay(Boolean.parseBoolean(value));
		else if (key.equals("start-verse"))
			project.setStartVerse(value);
		else
			throw new IllegalArgumentException("Unknown option " + key);
	}

	/**
	 * "GEN = Genesis | Gen | 01-GEN.sfm". A book file ending in .htm or .html is an HTML book: the file
	 * and any further files (.css, .js, .html, separated by spaces) are inlined into its page.
	 */
	private void readBook(String key, String value)
	{
		if (key.equals("name"))
		{
			collection.setName(value);
			return;
		}
		String[] fields = value.split("\\|");
		if (fields.length < 3)
			throw new IllegalArgumentException("'name | abbreviation | file' expected for " + key);
		Book book = new Book(key);
		book.setName(fields[0].trim());
		book.setAbbreviation(fields[1].trim());
		book.setFilename(fields[2].trim());
		if (book.getFilename().matches(".*\\.html?"))
		{
			book.setFormat(BookFormat.HTML);
			String files = book.getFilename() + (fields.length > 3 ? " " + fields[3].trim() : "");
			for (String file : files.split("\\s+"))
			{
				ResourceType type = file.endsWith(".css") ? ResourceType.CSS
						: file.endsWith(".js") ? ResourceType.JAVASCRIPT : ResourceType.HTML;
				book.getLinkedFiles().add(new ResourceFile("books/" + file, type));
			}
		}
		collection.getBooks().add(book);
	}

	/**
	 * The options of a book of the first collection: "continuous-audio" (the verses of the book's audio
	 * move the page to their chapter), "full-screen", "hide-action-bar" and "picture-layout" (each
	 * chapter shown as its illustration alone), each "true" or "false"; other keys are the book's
	 * settings, e.g. "lock-orientation = portrait". "animation CHAPTER = pan-zoom | x y width | x y
	 * width" pans and zooms the chapter's illustration from the start to the end rectangle (see
	 * PagePosition); it is kept as a setting and given to the chapter when the book is loaded (see
	 * readAnimation).
	 */
	private void readBookOption(String key, String value)
	{
		if (key.equals("continuous-audio"))
			book.setContinuousAudio(Boolean.parseBoolean(value));
		else if (key.equals("full-screen"))
			book.setFullScreen(Boolean.parseBoolean(value));
		else if (key.equals("hide-action-bar"))
			book.setHideActionBar(Boolean.parseBoolean(value));
		else if (key.equals("picture-layout"))
			book.setPictureLayout(Boolean.parseBoolean(value));
		else
		{
			if (key.startsWith("animation "))
				readAnimation(value);
			book.getSettings().setValue(key, value);
		}
	}

	/**
	 * An illustration's animation, "type | x y width | x y width" (its start and end positions).
	 */
	public static PageMetrics readAnimation(String value)
	{
		String[] fields = value.split("\\|");
		if (fields.length != 3)
			throw new IllegalArgumentException("'type | x y width | x y width' expected");
		PageMetrics animation = new PageMetrics();
		animation.setAnimationType(AnimationType.valueOf(fields[0].trim().toUpperCase().replace('-', '_')));
		animation.setStartPosition(readPosition(fields[1]));
		animation.setEndPosition(readPosition(fields[2]));
		return animation;
	}

	private static PagePosition readPosition(String text)
	{
		String[] values = text.trim().split("\\s+");
		if (values.length != 3)
			throw new IllegalArgumentException("'x y width' expected");
		PagePosition position = new PagePosition();
		position.x = Float.parseFloat(values[0]);
		position.y = Float.parseFloat(values[1]);
		position.width = Float.parseFloat(values[2]);
		return position;
	}

	private void readStyle(String text)
	{
		int open = text.indexOf('{');
		if (open < 0 || !text.endsWith("}"))
			throw new IllegalArgumentException("'selector { property: value; ... }' expected");
		StyleRule rule = new StyleRule(text.substring(0, open).trim());
		for (String declaration : text.substring(open + 1, text.length() - 1).split(";"))
		{
			int colon = declaration.indexOf(':');
			if (colon > 0)
				rule.setProperty(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
		}
		project.getConfig().getStyleSheet().addRule(rule);
	}

	/**
	 * "title = ..." names the screen; other keys are items "title | subtitle | link".
	 */
	private void readContentsItem(String key, String value)
	{
		if (key.equals("title"))
		{
			screen.setTitle(value);
			if (project.getContents().getRootItem().getName().equals(screen.getId()))
				project.getContents().getRootItem().setTitle(value);
			return;
		}
		String[] fields = value.split("\\|");
		if (fields.length < 3)
			throw new IllegalArgumentException("'title | subtitle | link' expected for " + key);
		ContentsItem item = new ContentsItem(key);
		item.setTitle(fields[0].trim());
		item.setSubtitle(fields[1].trim());
		item.setLink(fields[2].trim());
		screen.getItems().add(item);
	}

	/**
	 * A button is "label" or "label>value"; without a value it inserts its label.
	 */
	private void readInputButtons(String value)
	{
		AppConfig config = project.getConfig();
		if (config.getInputButtonLines() == null)
			config.setInputButtonLines(new InputButtonLines());
		InputButtonLine line = new InputButtonLine();
		for (String item : value.split("\\s+"))
		{
			int arrow = item.indexOf('>', 1);
			line.getButtons().add(arrow < 0 ? new InputButton(item, item)
					: new InputButton(item.substring(0, arrow), item.substring(arrow + 1)));
		}
		config.getInputButtonLines().add(line);
	}

	/**
	 * "type = assets|folder|download|fcbh" first; a download source's "url = &lt;base URL&gt;" (a file's URL
	 * is the base URL and its name); an fcbh source's "key" and "audio-id"; then one line per chapter
	 * of a book of the first collection, "BOOKID CHAPTER = file", or one line for the whole book,
	 * "BOOKID = file" (its timings' labels are "CHAPTER:VERSE"). Further "| name value" fields may
	 * follow the file: "extra FILE" (background audio played beside the file), "mode play-file" or "mode
	 * continue-from-previous" (the extra audio of the previous chapter plays on), "duration MS" (the
	 * chapter's audio lasts this long, silence after a shorter file), "alternate FILE" (a file played
	 * instead of the file, whose name still gives the timings) and "file-duration MS" (the file's
	 * length, which the chapter's animated illustration lasts). An empty file gives a chapter without
	 * a file, silent for its duration (5000 ms when none is given).
	 */
	private void readAudio(String key, String value)
	{
		if (key.equals("type"))
		{
			audioSource = new Source(argument, SourceType.valueOf(value.toUpperCase()));
			audioUrl = null;
		}
		else if (key.equals("url"))
			audioUrl = value;
		else if (key.equals("key"))
			audioSource.setKey(value);
		else if (key.equals("audio-id"))
			audioSource.setAudioId(value);
		else
		{
			String[] ref = key.split("\\s+");
			Book book = project.getBookCollections().get(0).getBook(ref[0]);
			if (book == null || ref.length > 2)
				throw new IllegalArgumentException("'BOOKID [CHAPTER] = file' of a known book expected for " + key);
			String[] fields = value.split("\\|");
			AudioFile file = new AudioFile(fields[0].trim());
			if (audioUrl != null)
				file.setUrl(audioUrl + file.getFileName());
			String chapter = ref.length > 1 ? ref[1] : "0";
			AudioSegment segment = new AudioSegment(Integer.parseInt(chapter));
			if (!file.getFileName().isEmpty())
				segment.setAudioFile(file);
			for (int i = 1; i < fields.length; i++)
				readSegmentOption(segment, file, ref[0] + "." + chapter, fields[i].trim().split("\\s+"));
			book.getAudioSegments().add(segment);
			if (!book.getAudioSources().contains(audioSource))
				book.getAudioSources().add(audioSource);
			project.addAudioFile(ref[0] + "." + chapter, file, audioSource);
			if (ref.length == 1)
				book.setWholeBookAudio(true);
		}
	}

	private void readSegmentOption(AudioSegment segment, AudioFile file, String id, String[] option)
	{
		if (option.length != 2)
			throw new IllegalArgumentException("'| name value' expected for " + id);
		if (option[0].equals("extra"))
		{
			AudioFile extra = new AudioFile(option[1]);
			if (audioUrl != null)
				extra.setUrl(audioUrl + option[1]);
			segment.setExtraAudioFile(extra);
			project.addAudioFile(id + ".extra", extra, audioSource);
		}
		else if (option[0].equals("mode"))
			segment.setMode(SegmentPlayMode.valueOf(option[1].toUpperCase().replace('-', '_')));
		else if (option[0].equals("duration"))
			segment.setDuration(Integer.parseInt(option[1]));
		else if (option[0].equals("alternate"))
			file.setAlternateFileName(option[1]);
		else if (option[0].equals("file-duration"))
			file.setDuration(Integer.parseInt(option[1]));
		else
			throw new IllegalArgumentException("Unknown audio option " + option[0]);
	}
}
