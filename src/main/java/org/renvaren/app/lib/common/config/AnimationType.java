package org.renvaren.app.lib.common.config;

/**
 * How an illustration is animated: not at all, or panned and zoomed.
 */
public enum AnimationType
{
	NONE,
	PAN_ZOOM
}
