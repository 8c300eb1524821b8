package org.renvaren.app.android.scripture.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class FragmentHandler extends Handler {

    final ViewerFragment fragment;
    FragmentHandler(ViewerFragment viewerFragment, Looper aLooper) {
        super(aLooper);
        fragment = viewerFragment;
    }
    
    /**
     * Message codes are 0 for highlight and 2 for progress; any other code, including the 1 that
     * ProgressTickRunnable also sends, is ignored. Messages are handled on the looper passed to
     * the constructor.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                fragment.checkPlaybackPosition();
                break;
            case 2:
                fragment.updateSeekBar();
                break;
        }
    }

}
