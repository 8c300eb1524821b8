package org.renvaren.app.lib.common.config;

/**
 * A border-image slot around the page.
 */
public enum ImageLocation
{
	TOP,
	TOP_LEFT,
	TOP_RIGHT,
	LEFT,
	RIGHT,
	BOTTOM,
	BOTTOM_LEFT,
	BOTTOM_RIGHT
}
