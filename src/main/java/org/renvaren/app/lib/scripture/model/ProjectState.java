package org.renvaren.app.lib.scripture.model;

/**
 * Transient view state of the project: whether the next page load highlights the current verse.
 */
public class ProjectState
{
	private boolean highlightPending;

	public boolean isHighlightPending()
	{
		return highlightPending;
	}

	public void setHighlightPending(boolean highlightPending)
	{
		this.highlightPending = highlightPending;
	}
}
