package org.renvaren.app.android.scripture.fragment;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

class VolumeFadeTask extends TimerTask {

	final ViewerFragment fragment;
	final Timer timer;
	private int step = 0;
	VolumeFadeTask(ViewerFragment viewerFragment, Timer aTimer) {
		fragment = viewerFragment;
		timer = aTimer;
	}

	/**
	 * Runs once per Timer tick and lowers the extra player's volume by one of the controller's
	 * fade steps, e.g. 20 steps go 0.95, 0.90, ... 0.
	 */
	@Override
	public void run() {
		int steps = fragment.getAudioController().getFadeSteps();
		step++;
		float volume = Math.max(0f, 1f - (float) step / steps);
		MediaPlayer player = fragment.getExtraPlayer();
		if (player != null) {
			player.setVolume(volume, volume);
		}
		// After the last step the timer is cancelled, and the end of the book is handled on the
		// main looper, because it touches views.
		if (step >= steps) {
			timer.cancel();
			timer.purge();
			new Handler(Looper.getMainLooper()).post(new VolumeFadeFinishRunnable(this));
		}
	}

}
