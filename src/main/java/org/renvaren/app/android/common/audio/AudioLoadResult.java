package org.renvaren.app.android.common.audio;

/**
 * Outcome of loading an audio file into a player.
 */
public enum AudioLoadResult
{
	NONE,
	ALREADY_PLAYING,
	PREPARED,
	FILE_NOT_FOUND,
	IO_ERROR,
	DOWNLOAD_NEEDED
}
