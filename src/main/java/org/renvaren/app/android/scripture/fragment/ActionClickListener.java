package org.renvaren.app.android.scripture.fragment;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final ViewerFragment fragment;

    ActionClickListener(ViewerFragment q) {
        fragment = q;
    }

    public void onClick(View v) {
        // Every click goes to the audio controller, with no checks here.
        fragment.audioController.performAction();
    }
}
