package org.renvaren.app.android.scripture.fragment;

import android.view.View;

class ModeClickListener implements View.OnClickListener {
    final ViewerFragment fragment;

    ModeClickListener(ViewerFragment q) {
        fragment = q;
    }

    public void onClick(View v) {
        // Always sets play mode 1, whatever the current mode is.
        fragment.setPlayMode(1);
    }
}
