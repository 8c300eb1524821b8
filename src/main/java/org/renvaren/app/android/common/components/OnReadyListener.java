/*
 * Callback with no arguments that signals something has become ready.
 */
package org.renvaren.app.android.common.components;

public interface OnReadyListener 
{
	public void onReady();
}
