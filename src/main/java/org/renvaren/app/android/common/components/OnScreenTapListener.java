/*
 * Receives the single and double taps detected on the tap-detecting image views.
 */
package org.renvaren.app.android.common.components;

public interface OnScreenTapListener 
{
	void onDoubleTap();
	void onSingleTap();
}
