package org.renvaren.app.android.scripture.fragment;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final ViewerFragment fragment;

    PlaybackCompletionListener(ViewerFragment viewerFragment) {
        fragment = viewerFragment;
    }

    public void onCompletion(MediaPlayer mp) {
        // The fragment decides what follows: the padding silence, the next chapter or the end of
        // the book. Players are released through the controller, not here.
        fragment.handleAudioCompletion();
    }
}
