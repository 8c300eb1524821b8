/*
 * Posted with a delay by ContentsFragment.handleLink, it runs handleCommand on whatever
 * pendingLink holds when it fires.
 */
package org.renvaren.app.android.scripture.fragment;

class ContentsCommandRunnable implements Runnable {
	final ContentsFragment contents;

	ContentsCommandRunnable(ContentsFragment contentsFragment) {
		this.contents = contentsFragment;
	}

	@Override
	public void run() {
		contents.handleCommand(contents.pendingLink);
	}
}
