package org.renvaren.app.android.scripture.audio;

/**
 * Audio state shared by the activity, the viewer and the popups: OFF hides the audio bar, PAUSED
 * shows it with the play button, PLAYING with the pause button.
 */
public enum PlaybackState
{
	OFF,
	PAUSED,
	PLAYING
}
