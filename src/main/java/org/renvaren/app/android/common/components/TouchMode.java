/*
 * Touch states of a TouchImageView, which its touch and scale listeners read to decide how to
 * handle events.
 */
package org.renvaren.app.android.common.components;

enum TouchMode {
	NONE,
	DRAG,
	ZOOM,
	FLING,
	ANIMATE_ZOOM
}
