package org.renvaren.app.lib.scripture.display;

/**
 * The pane layout: one pane, or two panes with the parallel book collection below.
 */
public enum DisplayMode
{
	SINGLE_PANE,
	TWO_PANE
}
