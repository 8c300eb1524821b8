package org.renvaren.app.android.scripture.fragment;

/**
 * Scrolls the chapter to its pending verse.
 */
class ChapterRefreshRunnable implements Runnable {
    final ChapterFragment fragment;

    ChapterRefreshRunnable(ChapterFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        // Reads pendingScrollId when run, not when this runnable was created.
        fragment.scrollToVerse(fragment.pendingScrollId);
    }
}
