/*
 * Base for the app's dialog fragments. It reaches the application through the activity's
 * application context, and its audio controller comes back null when getScriptureApp returns null.
 */
package org.renvaren.app.android.scripture.fragment;

import org.renvaren.app.android.common.fragment.BaseDialogFragment;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.audio.AudioController;

public abstract class ScriptureFragment extends BaseDialogFragment {
	protected ScriptureApplication getScriptureApp() {
		return (ScriptureApplication) getActivity().getApplicationContext();
	}

	protected AudioController getAudioController() {
		ScriptureApplication app = getScriptureApp();
		return app != null ? app.getAudioController() : null;
	}
}
