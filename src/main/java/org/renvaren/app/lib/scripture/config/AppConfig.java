/*
 * Shared configuration object: the config reader fills its maps, tables and setters, and the app
 * reads them and changes a few values, such as font size and colour theme, at run time. The nested
 * holders are final and created once, so every caller fills and reads the same instances. Several
 * lookups fall back instead of returning null. getTranslation returns the id, getBackgroundColor
 * gives "" when the theme lacks that colour, and getSplashDuration gives 1000 for a platform with
 * no entry.
 */
package org.renvaren.app.lib.scripture.config;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renvaren.app.lib.common.config.styles.StyleRule;
import org.renvaren.app.lib.common.model.InputButtonLines;
import org.renvaren.app.lib.common.model.Settings;
import org.renvaren.app.lib.common.util.Platform;
import org.renvaren.app.lib.scripture.display.DisplayMode;
import org.renvaren.app.lib.scripture.format.reference.ReferenceFormat;
import org.renvaren.app.lib.scripture.model.PropertyMap;

/**
 * The publication's configuration, filled by the config reader, together with the display settings the
 * user changes at run time (font size, colour theme) and a few runtime flags. Chapter numbers are written
 * with the configured numeral digits (ten characters for 0-9) when there are any.
 */
public class AppConfig
{
	private final PropertyMap features = new PropertyMap();
	private final PropertyMap localSettings = new PropertyMap();
	private final Settings settings = new Settings();
	private final Map<String, String> translations = new HashMap<String, String>();
	private final StyleSheet styleSheet = new StyleSheet();
	private final ColorTable colors = new ColorTable();
	private final FontList fonts = new FontList();
	private final BorderImages borderImages = new BorderImages();
	private final AnalyticsConfig analyticsConfig = new AnalyticsConfig();
	private final SfmOptions sfmOptions = new SfmOptions();
	private final Map<Platform, Long> splashDurations = new EnumMap<Platform, Long>(Platform.class);
	private InputButtonLines inputButtonLines;
	private ReferenceFormat referenceFormat;
	private DisplayMode layoutMode = DisplayMode.SINGLE_PANE;
	/**
	 * ColorTable keys colours by theme name, so this must match a theme name used when the colours
	 * were stored.
	 */
	private String colorTheme = "Normal";
	/**
	 * Empty by default; formatChapterNumber uses it only when it holds exactly ten characters.
	 */
	private String numeralDigits = "";
	private String screenSize = "";
	/**
	 * Starting size until the user changes it; increaseFontSize has no upper bound, while
	 * decreaseFontSize stops at 1.
	 */
	private int fontSize = 20;
	private int startChapter = 1;
	private boolean rightToLeft;
	private boolean borderEnabled;
	private boolean audioPlaybackEnabled;
	private boolean audioDownloadEnabled;
	private boolean mainAudioPrepared;
	private boolean extraAudioPrepared;
	private boolean loaded;
	private long downloadId;
	private long size;

	public PropertyMap getFeatures()
	{
		return features;
	}

	public boolean hasFeature(String key)
	{
		// A key missing from the features counts as off.
		return features.getBoolean(key, false);
	}

	public Settings getSettings()
	{
		return settings;
	}

	public PropertyMap getLocalSettings()
	{
		return localSettings;
	}

	public void addTranslation(String id, String text)
	{
		translations.put(id, text);
	}

	public String getTranslation(String id)
	{
		String text = translations.get(id);
		// Falling back to the id itself means an untranslated label still shows some text.
		return (text != null) ? text : id;
	}

	public StyleSheet getStyleSheet()
	{
		return styleSheet;
	}

	public List<StyleRule> getStyleRules()
	{
		// Returns the style sheet's own list, so adding to it changes the sheet.
		return styleSheet.getRules();
	}

	public String getStyleValue(String style, String property)
	{
		return styleSheet.getPropertyValue(style, property);
	}

	public ColorTable getColors()
	{
		return colors;
	}

	public String getColorTheme()
	{
		return colorTheme;
	}

	public void setColorTheme(String colorTheme)
	{
		this.colorTheme = colorTheme;
	}

	public String getBackgroundColor()
	{
		// Looked up under the current theme, so after setColorTheme the same call can give another
		// colour, or "" if the new theme has none.
		return colors.getColor("BackgroundColor", colorTheme);
	}

	public FontList getFonts()
	{
		return fonts;
	}

	public int getFontSize()
	{
		return fontSize;
	}

	public void setFontSize(int fontSize)
	{
		this.fontSize = fontSize;
	}

	public void increaseFontSize()
	{
		fontSize++;
	}

	public void decreaseFontSize()
	{
		// Keeps the size at 1 or more; at 1 the call does nothing.
		if (fontSize > 1)
		{
			fontSize--;
		}
	}

	public BorderImages getBorderImages()
	{
		return borderImages;
	}

	public boolean isBorderEnabled()
	{
		return borderEnabled;
	}

	public void setBorderEnabled(boolean borderEnabled)
	{
		this.borderEnabled = borderEnabled;
	}

	public AnalyticsConfig getAnalyticsConfig()
	{
		return analyticsConfig;
	}

	public SfmOptions getSfmOptions()
	{
		return sfmOptions;
	}

	public InputButtonLines getInputButtonLines()
	{
		return inputButtonLines;
	}

	public void setInputButtonLines(InputButtonLines inputButtonLines)
	{
		this.inputButtonLines = inputButtonLines;
	}

	public ReferenceFormat getReferenceFormat()
	{
		return referenceFormat;
	}

	public void setReferenceFormat(ReferenceFormat referenceFormat)
	{
		this.referenceFormat = referenceFormat;
	}

	public DisplayMode getLayoutMode()
	{
		return layoutMode;
	}

	public void setLayoutMode(DisplayMode layoutMode)
	{
		this.layoutMode = layoutMode;
	}

	public boolean isRightToLeft()
	{
		return rightToLeft;
	}

	public void setRightToLeft(boolean rightToLeft)
	{
		this.rightToLeft = rightToLeft;
	}

	public int getStartChapter()
	{
		return startChapter;
	}

	public void setStartChapter(int startChapter)
	{
		this.startChapter = startChapter;
	}

	public long getSplashDuration(Platform platform)
	{
		Long duration = splashDurations.get(platform);
		// 1000 applies whenever setSplashDuration was not called for this platform.
		return (duration != null) ? duration : 1000;
	}

	public void setSplashDuration(Platform platform, long duration)
	{
		splashDurations.put(platform, duration);
	}

	public boolean isAudioPlaybackEnabled()
	{
		return audioPlaybackEnabled;
	}

	public void setAudioPlaybackEnabled(boolean audioPlaybackEnabled)
	{
		this.audioPlaybackEnabled = audioPlaybackEnabled;
	}

	public boolean isAudioDownloadEnabled()
	{
		return audioDownloadEnabled;
	}

	public void setAudioDownloadEnabled(boolean audioDownloadEnabled)
	{
		this.audioDownloadEnabled = audioDownloadEnabled;
	}

	public String formatChapterNumber(String numberText)
	{
		// Any other length, including the default "", returns the text unchanged.
		if (numeralDigits.length() != 10)
		{
			return numberText;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : numberText.toCharArray())
		{
			// Each ASCII digit d becomes the d-th character of numeralDigits, and other characters
			// are kept; with "abcdefghij", "12b" gives "bcb".
			sb.append((c >= '0' && c <= '9') ? numeralDigits.charAt(c - '0') : c);
		}
		return sb.toString();
	}

	public void setNumeralDigits(String numeralDigits)
	{
		this.numeralDigits = numeralDigits;
	}

	public void setScreenSize(String screenSize)
	{
		this.screenSize = screenSize;
	}

	public long getDownloadId()
	{
		return downloadId;
	}

	public void setDownloadId(long downloadId)
	{
		this.downloadId = downloadId;
	}

	public void setMainAudioPrepared(boolean mainAudioPrepared)
	{
		this.mainAudioPrepared = mainAudioPrepared;
	}

	public void setExtraAudioPrepared(boolean extraAudioPrepared)
	{
		this.extraAudioPrepared = extraAudioPrepared;
	}

	public void completeLoading()
	{
		loaded = true;
	}

	public long getSize()
	{
		return size;
	}
}
