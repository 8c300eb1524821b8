/*
 * On each scroll movement of a chapter's web view, this refreshes the verse positions when they
 * are absent or stale and records the scroll offset. If the fragment reports a recent scroll, it
 * tells the scroll position listener which verse is at that offset.
 */
package org.renvaren.app.android.scripture.fragment;

import org.renvaren.app.android.common.components.OnPositionChangedListener;

class ChapterScrollListener implements OnPositionChangedListener {
    final ChapterFragment fragment;

    ChapterScrollListener(ChapterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositionChanged(int maxPosition, int rangePosition) {
        if (fragment.versePositions == null || fragment.versePositionsStale) {
            fragment.fetchVersePositions();
        }

        fragment.scrollPosition = fragment.webView.getScrollY();
        if (fragment.wasRecentlyScrolled()) {
            String verseId = fragment.getVerseIdAtScroll(true);
            fragment.scrollPositionListener.onPassageChanged(verseId, fragment.bookCollectionId);
        }
    }
}
