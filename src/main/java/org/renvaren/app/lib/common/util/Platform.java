package org.renvaren.app.lib.common.util;

/**
 * The platform a setting applies to.
 */
public enum Platform
{
	ANDROID
}
