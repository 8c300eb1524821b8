package org.renvaren.app.android.common.listeners;

/**
 * Told when the user settings or the options that affect the menu have changed.
 */
public interface SettingsChangeListener
{
	void onSettingsChanged();

	void onOptionsChanged();
}
