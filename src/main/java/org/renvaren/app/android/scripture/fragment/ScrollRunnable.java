/*
 * Scrolls one of the viewer's two chapter panes to a verse target. The collection that is the
 * second collection picks the top pane and its last target; any other collection picks the bottom
 * pane. When the new target differs from the last one, the last target is updated, and the pane,
 * if present, has its scroll time reset and is scrolled.
 */
package org.renvaren.app.android.scripture.fragment;

import android.util.Log;

import org.renvaren.app.lib.common.util.StringUtils;

class ScrollRunnable implements Runnable {
    final ViewerFragment fragment;
    final String collectionId;
    final String scrollTarget;

    ScrollRunnable(ViewerFragment viewerFragment, String collectionId, String target) {
        fragment = viewerFragment;
        this.collectionId = collectionId;
        scrollTarget = target;
    }

    public void run() {
        // Identity test: the collection with this id must be the very same object as the second
        // collection.
        boolean secondCollection = fragment.getProject().getBookCollection(collectionId) == fragment.getSecondCollection();
        String scrollId = secondCollection
                ? fragment.topScrollTarget
                : fragment.bottomScrollTarget;

        // skip when already scrolled to this target
        boolean shouldScroll = !(StringUtils.isNotEmpty(scrollId) && scrollId.equals(scrollTarget));
        ChapterFragment chapterFragment = null;
        if (shouldScroll) {
            if (secondCollection) {
                chapterFragment = fragment.getTopChapterFragment();
                // The target is recorded even if the pane is null, so a later repeat of the same
                // target is skipped.
                fragment.topScrollTarget = scrollTarget;
            } else {
                chapterFragment = fragment.getBottomChapterFragment();
                fragment.bottomScrollTarget = scrollTarget;
            }
        }

        if (shouldScroll && chapterFragment != null) {
            Log.i("onScroll", scrollTarget);
            chapterFragment.resetScrollTime();
            chapterFragment.scrollToVerse(scrollTarget);
        }
    }
}
