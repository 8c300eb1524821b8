package org.renvaren.app.lib.scripture.validation;

/**
 * File access used to check that the configured book files can be read.
 */
public interface BookFiles
{
	/**
	 * True when the named file can be read from the books folder.
	 */
	boolean bookFileExists(String filename);
}
