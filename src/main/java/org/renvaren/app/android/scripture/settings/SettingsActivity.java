package org.renvaren.app.android.scripture.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.lib.scripture.config.AppConfig;

/**
 * Colour theme and text size. A choice is applied to the loaded configuration at once and stored
 * in the app preferences under the keys the main screen reads at startup: "color-theme" as a
 * string and "font-size" as an int (so the list preferences do not persist their string values).
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		AppConfig config = getApp().getProject().getConfig();
		ListPreference theme = (ListPreference) findPreference("color-theme");
		theme.setValue(config.getColorTheme());
		theme.setOnPreferenceChangeListener(this);
		ListPreference size = (ListPreference) findPreference("font-size");
		size.setValue(Integer.toString(config.getFontSize()));
		size.setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		String value = (String) newValue;
		AppConfig config = getApp().getProject().getConfig();
		if (preference.getKey().equals("font-size"))
		{
			config.setFontSize(Integer.parseInt(value));
			getApp().getAppPreferences().edit().putInt("font-size", Integer.parseInt(value)).apply();
		}
		else
		{
			config.setColorTheme(value);
			getApp().getAppPreferences().edit().putString("color-theme", value).apply();
		}
		((ListPreference) preference).setValue(value);
		return false;
	}

	private ScriptureApplication getApp()
	{
		return (ScriptureApplication) getApplication();
	}
}
