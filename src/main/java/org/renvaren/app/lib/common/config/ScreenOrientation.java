package org.renvaren.app.lib.common.config;

/**
 * Screen orientation a border-image set is meant for.
 */
public enum ScreenOrientation
{
	PORTRAIT,
	LANDSCAPE
}
