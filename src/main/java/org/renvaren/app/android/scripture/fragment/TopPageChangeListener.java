package org.renvaren.app.android.scripture.fragment;

import android.support.v4.view.ViewPager;

class TopPageChangeListener implements ViewPager.OnPageChangeListener {
    final ViewerFragment fragment;

    TopPageChangeListener(ViewerFragment f) {
        fragment = f;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // no-op
    }

    @Override
    public void onPageSelected(int position) {
        // While pages are being updated the host is not told, but the chapter index is always
        // recorded.
        if (!fragment.updatingPages) {
            fragment.pageListener.onPageSelected(position);
        }
        fragment.chapterIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // state 0: scrolling has stopped
        if (fragment.bottomPager != null && state == ViewPager.SCROLL_STATE_IDLE) {
            // Once scrolling stops, the bottom pager moves to the page of the second book.
            int newPageIndex = fragment.getPagerPosition(fragment.getSecondBook());
            fragment.bottomPager.setCurrentItem(newPageIndex, false);
        }
    }
}
