package org.renvaren.app.lib.common.config;

/**
 * How an illustration is animated: not at all, or panned and zoomed from its start to its end position.
 */
public enum AnimationType
{
	NONE, PAN_ZOOM
}
