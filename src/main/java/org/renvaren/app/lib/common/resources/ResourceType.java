package org.renvaren.app.lib.common.resources;

/**
 * The kind of a file linked from a book.
 */
public enum ResourceType
{
	CSS,
	JAVASCRIPT,
	HTML
}
