package org.renvaren.app.android.scripture.fragment;

import android.media.MediaPlayer;

class ExtraAudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final ViewerFragment fragment;

    ExtraAudioCompletionListener(ViewerFragment viewerFragment) {
        fragment = viewerFragment;
    }

    public void onCompletion(MediaPlayer mp) {
        // The extra player has ended; it is released through the controller, not here.
        fragment.handleExtraAudioCompletion();
    }
}
