package org.renvaren.app.android.scripture.fragment;

import android.view.View;

class PlayButtonClickListener implements View.OnClickListener {

	final ViewerFragment fragment;
	PlayButtonClickListener(ViewerFragment ViewerFragment) {
		fragment = ViewerFragment;
	}
	
	@Override
	public void onClick(View aView) {
		// Resets audio when the player is not ready or audio is not installed, before choosing
		// between download and playback.
		if (!fragment.getPlayer().isReady() || !fragment.isAudioInstalled()) {
	    	fragment.resetAudio();
		} 
    	if (fragment.isAudioDownloadNeeded()) {
			// The flag is set before the download starts. If no download is needed and audio is
			// not installed, nothing plays.
			fragment.playAfterDownload = true;
    		fragment.downloadAudio();
    	} else if (fragment.isAudioInstalled()) {
			fragment.startPlayback();
    	}
	}

}
