package org.renvaren.app.lib.common;

import org.renvaren.app.lib.common.source.ContentReader;

/**
 * Supplies the reader for a piece of content.
 */
public interface ContentProvider
{
	ContentReader getReader();
}
