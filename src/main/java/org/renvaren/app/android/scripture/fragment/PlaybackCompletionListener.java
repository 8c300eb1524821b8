package org.renvaren.app.android.scripture.fragment;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final ViewerFragment fragment;

    PlaybackCompletionListener(ViewerFragment viewerFragment) {
        fragment = viewerFragment;
    }

    public void onCompletion(MediaPlayer mp) {
        // The released player is dropped so it is never reused; playback toggles only when audio
        // is installed.
        mp.release();
        fragment.setMediaPlayer(null);
        if (fragment.isAudioInstalled()) {
            fragment.togglePlayback();
        }
    }
}
