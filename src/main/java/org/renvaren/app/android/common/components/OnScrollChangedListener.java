/*
 * Receives a scroll view together with its new and previous scroll offsets.
 */
package org.renvaren.app.android.common.components;

public interface OnScrollChangedListener 
{
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
