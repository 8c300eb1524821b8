package org.renvaren.app.lib.common.config;

/**
 * The transition between pages of the chapter pager. SLIDE is the plain pager movement.
 */
public enum PageAnimation
{
	SLIDE,
	FADE,
	FLOW,
	SLIDE_OVER,
	DEPTH,
	ZOOM
}
