package org.renvaren.app.android.scripture.fragment;

class VolumeFadeFinishRunnable implements Runnable {

	final VolumeFadeTask task;
	VolumeFadeFinishRunnable(VolumeFadeTask aTask) {
		task = aTask;
	}

	@Override
	public void run() {
		// Runs on the main looper, posted by VolumeFadeTask after its last step.
		task.fragment.finishAudio();
	}

}
