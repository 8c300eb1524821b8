package org.renvaren.app.android.scripture.fragment;

import android.support.v4.view.ck;

class VersePageChangeListener implements ck {
	final ViewerFragment fragment;

	VersePageChangeListener(ViewerFragment p) {
		fragment = p;
	}

	@Override
	public void a(int position, float positionOffset, int positionOffsetPixels) {
		// no-op
	}

	@Override
	public void a(int position) {
		// no-op
	}

	@Override
	public void b(int state) {
		// state 0: scrolling has stopped
		if (fragment.tabStrip != null && state == 0) {
			int sequentialIndex = fragment.pager.getCurrentItem();
			// The pager's sequential index is mapped to a page index before use.
			int newPageIndex = fragment.getPageIndexForPosition(sequentialIndex);

			// only when the pages are not being updated
			if (!fragment.updatingPages) {
				fragment.tabStrip.showPage(newPageIndex, false);
				fragment.pageScroller.scrollToPage(newPageIndex);
			}
			// The chapter index is recorded even while pages are being updated.
			fragment.chapterIndex = newPageIndex;
		}
	}
}
