package org.renvaren.app.android.scripture.fragment;

import android.media.MediaPlayer;

import org.renvaren.app.android.scripture.core.AudioController;

class MediaPreparedListener implements MediaPlayer.OnPreparedListener {

	final ViewerFragment fragment;
	MediaPreparedListener(ViewerFragment ViewerFragment) {
		fragment = ViewerFragment;
	}
	
	@Override
	public void onPrepared(MediaPlayer aPlayer) {
	    AudioController audio = fragment.getPlayer();
		int duration = aPlayer.getDuration();
		// The correction is how much longer the file runs than expected, never negative. For
		// example, 62000 ms against an expected 60000 ms gives 2000.
		int durationCorrection = Math.max(0, duration - fragment.getPlayer().getExpectedDuration());
		audio.setDuration(aPlayer.getDuration());
		// Applied only when it is positive and shorter than the file. A delayed start is scheduled
		// and the time offset moves back by the same amount.
		if ((durationCorrection > 0) && (durationCorrection < duration)) {
			fragment.scheduleDelayedStart(aPlayer, durationCorrection);
			audio.setTimeOffset(audio.getTimeOffset() - durationCorrection);
		}
		// Playback is also started here in every case.
		fragment.getMediaPlayer().start();
	}

}
