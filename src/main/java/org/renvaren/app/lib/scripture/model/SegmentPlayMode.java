package org.renvaren.app.lib.scripture.model;

/**
 * How a chapter's extra audio relates to the previous chapter's: none, its own file, or the
 * previous chapter's audio continued.
 */
public enum SegmentPlayMode
{
	NONE, PLAY_FILE, CONTINUE_FROM_PREVIOUS
}
