package org.renvaren.app.android.scripture.fragment;

import android.util.Log;

import org.renvaren.app.lib.common.util.StringUtils;

class ScrollRunnable implements Runnable {
    final ViewerFragment fragment;
    final String chapterTag;
    final String scrollTarget;

    ScrollRunnable(ViewerFragment f, String tag, String target) {
        fragment = f;
        chapterTag = tag;
        scrollTarget = target;
    }

    public void run() {
        // Identity test: the tag's collection must be the very same object as the second
        // collection.
        boolean secondCollection = fragment.getProject().getBookCollection(chapterTag) == fragment.getSecondCollection();
        String scrollId = secondCollection
                ? fragment.bookIdCurrent
                : fragment.bookIdText;

        // skip when already scrolled to this target
        boolean shouldScroll = !(StringUtils.isNotEmpty(scrollId) && scrollId.equals(scrollTarget));
        ChapterFragment scrollView = null;
        // The remembered id changes before the view check, so this target is skipped next time
        // even when no view was found.
        if (shouldScroll) {
            if (secondCollection) {
                scrollView = fragment.getTopChapterFragment();
                fragment.bookIdCurrent = scrollTarget;
            } else {
                scrollView = fragment.getBottomChapterFragment();
                fragment.bookIdText = scrollTarget;
            }
        }

        if (shouldScroll && scrollView != null) {
            Log.i("onScroll", scrollTarget);
            scrollView.resetScrollTime();
            scrollView.scrollToVerse(scrollTarget);
        }
    }
}
