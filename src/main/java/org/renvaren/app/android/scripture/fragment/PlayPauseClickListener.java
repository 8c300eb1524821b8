package org.renvaren.app.android.scripture.fragment;

import android.view.View;

import org.renvaren.app.lib.scripture.model.AudioSegment;

class PlayPauseClickListener implements View.OnClickListener {
    final ViewerFragment fragment;

    PlayPauseClickListener(ViewerFragment q) {
        fragment = q;
    }

    public void onClick(View v) {
        AudioSegment audioChapter = fragment.getAudioSegment(fragment.getCurrentChapter());
        // Checked in order: an active segment comes before current playback, and only otherwise
        // does it resume or start.
        if (audioChapter != null && audioChapter.isActive()) {
            fragment.setPlayMode(0);
        } else if (fragment.isPlaying()) {
            fragment.restartAudio();
        } else {
            fragment.resumeOrPlay();
        }
    }
}
