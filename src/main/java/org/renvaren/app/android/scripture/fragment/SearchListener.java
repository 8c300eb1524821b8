/*
 * Callbacks the host activity implements to follow a search and result taps.
 */
package org.renvaren.app.android.scripture.fragment;

public interface SearchListener
{
	public void onSearchStarted();
	public void onSearchFinished();
	public void onFirstResult();
	public void onResultSelected(int position);
}
