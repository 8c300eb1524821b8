package org.renvaren.app.lib.common.app;

/**
 * The kind of app the HTML is rendered for.
 */
public enum AppKind
{
	APP
}
