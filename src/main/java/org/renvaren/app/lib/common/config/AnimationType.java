package org.renvaren.app.lib.common.config;

/**
 * How an illustration is animated.
 */
public enum AnimationType
{
	NONE
}
