/*
 * Timer task that starts the main media player when it runs, on the Timer's thread; it does
 * nothing if there is no player then.
 */
package org.renvaren.app.android.scripture.fragment;

import android.media.MediaPlayer;

import java.util.TimerTask;

class PlaybackStartTask extends TimerTask {

	final ViewerFragment fragment;
	PlaybackStartTask(ViewerFragment viewerFragment) {
		fragment = viewerFragment;
	}
	
	@Override
	public void run() {
	    MediaPlayer player = fragment.getMainPlayer();
		if (player != null) {
			player.start();
		}
	}

}
