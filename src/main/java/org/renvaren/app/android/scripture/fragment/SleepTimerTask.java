package org.renvaren.app.android.scripture.fragment;

import android.os.Handler;
import android.os.Looper;

import org.renvaren.app.android.scripture.audio.AudioController;

import java.util.Timer;
import java.util.TimerTask;

class SleepTimerTask extends TimerTask {

	final ViewerFragment fragment;
	final Timer timer;
	SleepTimerTask(ViewerFragment viewerFragment, Timer aTimer) {
		fragment = viewerFragment;
		timer = aTimer;
	}
	
	/**
	 * Runs once per Timer tick, counting the sleep timer down by one each time.
	 */
	@Override
	public void run() {
	    AudioController audio = fragment.getAudioController();
		audio.decrementSleepTimer();
		int seconds = audio.getSleepTimerSeconds();
		// At zero the timer is cancelled and purged so no further ticks run, and the players are
		// paused. The paused state is shown from the main looper after 100 ms, because this runs on
		// the Timer thread.
		if (seconds == 0) {
			timer.cancel();
			timer.purge();
			audio.pause();
			// Pause playback on the main thread after a short delay
        	new Handler(Looper.getMainLooper()).postDelayed(new SleepTimerFinishRunnable(this), 100);
		} 
			
	}

}
