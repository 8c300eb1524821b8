package org.renvaren.app.android.scripture.audio;

import android.media.MediaPlayer;

import org.renvaren.app.lib.scripture.model.VerseList;

/**
 * The application's single audio controller. It holds the main player (the chapter file or a
 * silent stand-in), the extra player (a segment's second file), the silence player that pads a
 * segment longer than its file, and the playback state with its timing values.
 */
public class AudioController
{
	/**
	 * Volume steps of the extra-audio fade-out; never 0, because the fade interval is divided by it.
	 */
	private static final int FADE_STEPS = 20;

	private MediaPlayer mainPlayer = null;
	private MediaPlayer extraPlayer = null;
	private MediaPlayer silencePlayer = null;
	private PlaybackState state = PlaybackState.OFF;
	private boolean enabled = false;
	private VerseList timings = null;
	private VerseList extraTimings = null;
	private int duration = 0;
	private int silenceDuration = 0;
	private int pendingPosition = 0;
	private int positionOffset = 0;
	private int sleepTimerSeconds = 0;

	/**
	 * True once the audio bar has been requested.
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	public void enable()
	{
		enabled = true;
	}

	public void disable()
	{
		enabled = false;
	}

	/**
	 * Releases every player and forgets the loaded audio, e.g. when the passage is left.
	 */
	public void reset()
	{
		releaseMainPlayer();
		releaseExtraPlayer();
		if (silencePlayer != null)
		{
			silencePlayer.release();
			silencePlayer = null;
		}
		timings = null;
		extraTimings = null;
		duration = 0;
		silenceDuration = 0;
		pendingPosition = 0;
		positionOffset = 0;
		state = PlaybackState.OFF;
	}

	/**
	 * Playback goes on when new content is ready, so the viewer restarts its monitor then.
	 */
	public boolean isPlayPending()
	{
		return state == PlaybackState.PLAYING;
	}

	public PlaybackState getState()
	{
		return state;
	}

	public void setState(PlaybackState state)
	{
		this.state = state;
	}

	/**
	 * The state shown when no player is playing: PAUSED with players loaded, otherwise OFF.
	 */
	public PlaybackState getIdleState()
	{
		return hasPlayers() ? PlaybackState.PAUSED : PlaybackState.OFF;
	}

	public boolean hasPlayers()
	{
		return mainPlayer != null || extraPlayer != null;
	}

	public boolean hasActivePlayers()
	{
		return hasPlayers() && state == PlaybackState.PLAYING;
	}

	public boolean isPlaying()
	{
		return state == PlaybackState.PLAYING;
	}

	/**
	 * Audio is loaded and playable.
	 */
	public boolean isReady()
	{
		return mainPlayer != null;
	}

	public void pause()
	{
		if (mainPlayer != null && mainPlayer.isPlaying())
		{
			mainPlayer.pause();
		}
		if (extraPlayer != null && extraPlayer.isPlaying())
		{
			extraPlayer.pause();
		}
		state = getIdleState();
	}

	public void resume()
	{
		if (mainPlayer != null)
		{
			mainPlayer.start();
		}
		if (extraPlayer != null)
		{
			extraPlayer.start();
		}
		if (hasPlayers())
		{
			state = PlaybackState.PLAYING;
		}
	}

	public MediaPlayer getMainPlayer()
	{
		return mainPlayer;
	}

	public void setMainPlayer(MediaPlayer player)
	{
		mainPlayer = player;
	}

	public void releaseMainPlayer()
	{
		if (mainPlayer != null)
		{
			mainPlayer.release();
			mainPlayer = null;
		}
	}

	public MediaPlayer getExtraPlayer()
	{
		return extraPlayer;
	}

	/**
	 * Releases the player it replaces.
	 */
	public void setExtraPlayer(MediaPlayer player)
	{
		if (extraPlayer != null && extraPlayer != player)
		{
			extraPlayer.release();
		}
		extraPlayer = player;
	}

	public void releaseExtraPlayer()
	{
		if (extraPlayer != null)
		{
			extraPlayer.release();
			extraPlayer = null;
		}
	}

	public MediaPlayer getSilencePlayer()
	{
		return silencePlayer;
	}

	public void setSilencePlayer(MediaPlayer player)
	{
		silencePlayer = player;
	}

	public boolean hasSilencePlayer()
	{
		return silencePlayer != null;
	}

	public int getSilenceDuration()
	{
		return silenceDuration;
	}

	public void setSilenceDuration(int ms)
	{
		silenceDuration = ms;
	}

	public int getPendingPosition()
	{
		return pendingPosition;
	}

	public void setPendingPosition(int position)
	{
		pendingPosition = position;
	}

	/**
	 * Attaches the verse timings to the player just loaded: the extra player's or the main ones.
	 */
	public void setTimings(MediaPlayer player, VerseList verses)
	{
		if (player != null && player == extraPlayer)
		{
			extraTimings = verses;
		}
		else
		{
			timings = verses;
		}
	}

	public void setExtraTimings(VerseList verses)
	{
		extraTimings = verses;
	}

	/**
	 * The main player's duration in ms.
	 */
	public void setDuration(int ms)
	{
		duration = ms;
	}

	/**
	 * Milliseconds added to the main player's position to reach the clock of the verse timings.
	 */
	public int getPositionOffset()
	{
		return positionOffset;
	}

	public int getFadeSteps()
	{
		return FADE_STEPS;
	}

	/**
	 * Counts the sleep timer down by one tick; it stops at 0.
	 */
	public void decrementSleepTimer()
	{
		if (sleepTimerSeconds > 0)
		{
			sleepTimerSeconds--;
		}
	}

	public int getSleepTimerSeconds()
	{
		return sleepTimerSeconds;
	}
}
