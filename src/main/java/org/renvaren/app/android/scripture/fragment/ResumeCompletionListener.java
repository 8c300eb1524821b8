package org.renvaren.app.android.scripture.fragment;

import android.media.MediaPlayer;

class ResumeCompletionListener implements MediaPlayer.OnCompletionListener {
    final ViewerFragment fragment;

    ResumeCompletionListener(ViewerFragment v) {
        fragment = v;
    }

    public void onCompletion(MediaPlayer mp) {
        // The player is released and then cleared; the toggle runs only when audio is ready.
        mp.release();
        fragment.getPlayer().setCurrentPlayer(null);
        if (fragment.isAudioReady()) {
            fragment.onTogglePlaceholder();
        }
    }
}
