/*
 * Shows project content as HTML in the fragment's web view. loadContent reads the source text
 * through the project, which acts as the content provider. It renders that text with an
 * HtmlRenderer for the app and loads the result against the HTML builder's base URL. The project
 * is taken from the application and cached. If a read returns empty, the common app is reloaded
 * and the read is tried once more.
 */
package org.renvaren.app.android.scripture.fragment;

import org.renvaren.app.android.common.CommonApp;
import org.renvaren.app.android.common.fragment.CommonFragment;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.ScriptureState;
import org.renvaren.app.lib.common.ContentProvider;
import org.renvaren.app.lib.common.app.AppKind;
import org.renvaren.app.lib.common.source.ContentReader;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.scripture.html.HtmlBuilder;
import org.renvaren.app.lib.scripture.html.HtmlRenderer;
import org.renvaren.app.lib.scripture.model.Project;

public class HtmlFragment extends CommonFragment {
	/**
	 * Filled in by getProject. A null result is not kept, so the lookup is repeated on the next
	 * call.
	 */
	private Project project;

	/**
	 * Obtain the content as a string via the source reader.
	 *
	 * @return a String containing the source data
	 */
	private String getContent() {
		ContentReader reader = getContentProvider().getReader();
		String result = reader.read();
		if (StringUtils.isEmpty(result)) {
			getCommonApp().reload();

			// try the read again
			result = reader.read();
		}
		// If the second read is also empty, that empty result is returned as is.
		return result;
	}

	protected CommonApp getCommonApp() {
		return ScriptureState.INSTANCE.getFileHelper();
	}

	/**
	 * Obtain (and cache) the project data.
	 */
	private Project getProject() {
		if (project == null) {
			project = getScriptureApp() != null ? getScriptureApp().getProject() : null;
		}
		return project;
	}

	protected ScriptureApplication getScriptureApp() {
		// Throws ClassCastException if the application context is not a ScriptureApplication.
		return (ScriptureApplication) getActivity().getApplicationContext();
	}

	public static HtmlFragment newInstance(int book) {
		HtmlFragment fragment = new HtmlFragment();
		CommonFragment.initArguments(fragment, book);
		return fragment;
	}

	@Override
	protected void loadContent() {
		String srcContent = getContent();
		String htmlContent = new HtmlRenderer(getProject(), AppKind.APP).toHtml(srcContent);
		getWebView().loadDataWithBaseURL(HtmlBuilder.getBaseUrl(), htmlContent, "text/html", "UTF-8", null);
	}

	@Override
	protected ContentProvider getContentProvider() {
		return getProject();
	}
}
