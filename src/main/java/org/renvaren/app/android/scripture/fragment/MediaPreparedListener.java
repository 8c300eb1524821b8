package org.renvaren.app.android.scripture.fragment;

import android.media.MediaPlayer;

import org.renvaren.app.android.scripture.audio.AudioController;

class MediaPreparedListener implements MediaPlayer.OnPreparedListener {

	final ViewerFragment fragment;
	MediaPreparedListener(ViewerFragment viewerFragment) {
		fragment = viewerFragment;
	}
	
	@Override
	public void onPrepared(MediaPlayer aPlayer) {
	    AudioController audio = fragment.getAudioController();
		int duration = aPlayer.getDuration();
		// The correction is how much longer the silence file runs than the silence wanted, never
		// negative. For example, a 60000 ms file for 2000 ms of silence gives 58000.
		int durationCorrection = Math.max(0, duration - audio.getSilenceDuration());
		audio.setDuration(aPlayer.getDuration());
		// Applied only when it is positive and shorter than the file: the player starts that far
		// in, so only the wanted silence is left.
		if ((durationCorrection > 0) && (durationCorrection < duration)) {
			aPlayer.seekTo(durationCorrection);
		}
		// Playback is also started here in every case.
		aPlayer.start();
	}

}
