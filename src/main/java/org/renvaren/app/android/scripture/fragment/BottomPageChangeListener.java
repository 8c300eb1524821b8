package org.renvaren.app.android.scripture.fragment;

import android.support.v4.view.ViewPager;

class BottomPageChangeListener implements ViewPager.OnPageChangeListener {
	final ViewerFragment fragment;

	BottomPageChangeListener(ViewerFragment viewerFragment) {
		fragment = viewerFragment;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// no-op
	}

	@Override
	public void onPageSelected(int position) {
		// no-op
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// state 0: scrolling has stopped
		if (fragment.topPager != null && state == ViewPager.SCROLL_STATE_IDLE) {
			int sequentialIndex = fragment.bottomPager.getCurrentItem();
			// The bottom pager's index is mapped to a top pager index before use.
			int newPageIndex = fragment.identity(sequentialIndex);

			// only when the pages are not being updated; the top pager's listener tells the host
			if (!fragment.updatingPages) {
				fragment.topPager.setCurrentItem(newPageIndex, false);
			}
			// The chapter index is recorded even while pages are being updated.
			fragment.chapterIndex = newPageIndex;
		}
	}
}
