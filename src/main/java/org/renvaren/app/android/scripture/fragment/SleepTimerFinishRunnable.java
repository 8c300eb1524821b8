/*
 * Posted to the main looper once the sleep timer reaches zero, and pauses the viewer's audio
 * there.
 */
package org.renvaren.app.android.scripture.fragment;

class SleepTimerFinishRunnable implements Runnable {

	final SleepTimerTask task;
	SleepTimerFinishRunnable(SleepTimerTask aTask) {
		task = aTask;
	}
	
	@Override
	public void run() {
		task.fragment.pauseAudio();
	}

}
