package org.renvaren.app.android.common.components;

/**
 * Called by CustomisedWebView once its content has a height, so a scroll requested earlier can run.
 */
public interface OnReadyToScrollListener
{
	void scrollIfPending();
}
