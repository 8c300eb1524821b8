package org.renvaren.app.lib.common.output;

/**
 * Where generated HTML is shown.
 */
public enum OutputTarget
{
	APP
}
