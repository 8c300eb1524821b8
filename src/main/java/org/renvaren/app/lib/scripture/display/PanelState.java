/*
 * Adds nothing to ContentsHtmlBuilder; its constructor passes the project and output target
 * straight through to it.
 */
package org.renvaren.app.lib.scripture.display;

import org.renvaren.app.lib.common.output.OutputTarget;
import org.renvaren.app.lib.scripture.html.ContentsHtmlBuilder;
import org.renvaren.app.lib.scripture.model.Project;

/**
 * The app's builder for contents screens.
 */
public class PanelState extends ContentsHtmlBuilder
{
	public PanelState(Project project, OutputTarget target)
	{
		super(project, target);
	}
}
