package org.renvaren.app.android.scripture.fragment;

import android.view.View;

class PlayButtonClickListener implements View.OnClickListener {

	final ViewerFragment fragment;
	PlayButtonClickListener(ViewerFragment viewerFragment) {
		fragment = viewerFragment;
	}
	
	@Override
	public void onClick(View aView) {
		// Resets audio when the player is not ready or playback is not enabled, before choosing
		// between download and playback.
		if (!fragment.getAudioController().isReady() || !fragment.isAudioPlaybackEnabled()) {
	    	fragment.resetAudio();
		} 
    	if (fragment.isDownloadNeeded()) {
			// The flag is set before the download starts. If no download is needed and playback
			// is not enabled, nothing plays.
			fragment.pendingPlay = true;
    		fragment.downloadAudio();
    	} else if (fragment.isAudioPlaybackEnabled()) {
			fragment.startPlayback();
    	}
	}

}
