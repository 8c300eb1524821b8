/*
 * Callback that reports a move from a start position to an end position.
 */
package org.renvaren.app.android.common.components;

public interface OnPositionChangedListener 
{
	public void onPositionChanged(int initialPosition, int endPosition);
}
