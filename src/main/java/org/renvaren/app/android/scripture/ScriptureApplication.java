package org.renvaren.app.android.scripture;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.android.scripture.audio.AudioController;
import org.renvaren.app.android.scripture.audio.PlaybackSettings;
import org.renvaren.app.lib.scripture.model.Project;

/**
 * The process-wide application object. It holds the project, the app preferences, analytics, the
 * audio controller, the playback settings and the history of contents screens.
 */
public class ScriptureApplication extends Application
{
	private final Project project = new Project();
	private final Analytics analytics = new Analytics();
	private final AudioController audioController = new AudioController();
	private final List<String> screenHistory = new ArrayList<String>();
	private SharedPreferences appPreferences;
	private PlaybackSettings playbackSettings;

	@Override
	public void onCreate()
	{
		super.onCreate();
		appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		playbackSettings = new PlaybackSettings(appPreferences);
		ScriptureState.INSTANCE.attach(this);
	}

	public Project getProject()
	{
		return project;
	}

	/**
	 * Holds "book", "chapter", "font-size" and "color-theme", also written by SettingsActivity.
	 */
	public SharedPreferences getAppPreferences()
	{
		return appPreferences;
	}

	public Analytics getAnalytics()
	{
		return analytics;
	}

	public AudioController getAudioController()
	{
		return audioController;
	}

	public PlaybackSettings getPlaybackSettings()
	{
		return playbackSettings;
	}

	/**
	 * True when the contents screen can go back one screen.
	 */
	public boolean canNavigateBack()
	{
		return !screenHistory.isEmpty();
	}

	/**
	 * Called when the contents return to the root screen.
	 */
	public void clearScreenHistory()
	{
		screenHistory.clear();
	}

	public void addScreenToHistory(String screenId)
	{
		screenHistory.add(screenId);
	}

	public String popScreenHistory()
	{
		return screenHistory.remove(screenHistory.size() - 1);
	}
}
