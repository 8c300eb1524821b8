package org.renvaren.app.lib.scripture.model;

/**
 * The file format of a book.
 */
public enum BookFormat
{
	SFM, HTML
}
