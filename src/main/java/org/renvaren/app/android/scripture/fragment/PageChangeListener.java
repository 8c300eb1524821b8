package org.renvaren.app.android.scripture.fragment;

import android.support.v4.view.ck;

class PageChangeListener implements ck {
    final ViewerFragment fragment;

    PageChangeListener(ViewerFragment f) {
        fragment = f;
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
        // no-op
    }

    @Override
    public void a(int position) {
        // While pages are being updated the scroller is left alone, but the chapter index is
        // always recorded.
        if (!fragment.updatingPages) {
            fragment.pageScroller.scrollToPage(position);
        }
        fragment.chapterIndex = position;
    }

    @Override
    public void b(int state) {
        // state 0: scrolling has stopped
        if (fragment.pager != null && state == 0) {
            // Once scrolling stops, the pager moves to the page index for getOtherBook().
            int newPageIndex = fragment.getPageIndexForBook(fragment.getOtherBook());
            fragment.pager.showPage(newPageIndex, false);
        }
    }
}
