package org.renvaren.app.lib.common.source;

/**
 * Reads the whole source text; it may be read again.
 */
public interface ContentReader
{
	String read();
}
