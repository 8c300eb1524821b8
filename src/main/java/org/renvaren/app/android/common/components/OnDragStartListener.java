package org.renvaren.app.android.common.components;

/**
 * Called by ImageTouchListener on each finger-down while the view is in NONE, DRAG or FLING state.
 */
public interface OnDragStartListener {
	/**
	 * Called when a touch initiated drag starts
	 */
	void onDragStart();
}
