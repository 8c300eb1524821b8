/*
 * Until stop is called, loops and sends message 2 to the fragment's UI handler about every 50 ms,
 * plus messages 0 and 1 at the start of every fourth tick.
 */
package org.renvaren.app.android.scripture.fragment;

import java.util.concurrent.atomic.AtomicBoolean;

class ProgressTickRunnable implements Runnable {
    final ViewerFragment fragment;
    private AtomicBoolean stopRequested;

    ProgressTickRunnable(ViewerFragment frag) {
        fragment = frag;
        stopRequested = new AtomicBoolean(false);
    }

    public void stop() {
        stopRequested.set(true);
    }

    public void run() {
        int count = 0;

        while (!stopRequested.get()) {
            if (count == 0) {
                fragment.uiHandler.sendEmptyMessage(0);
                fragment.uiHandler.sendEmptyMessage(1);
            }
            fragment.uiHandler.sendEmptyMessage(2);

            // take a nap
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                // no-op
            }

            // set up for the next phase
            if (++count == 4) {
                count = 0;
            }
        }
    }
}
