package org.renvaren.app.android.scripture.fragment;

import org.renvaren.app.android.common.fragment.BaseDialogFragment;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.android.scripture.audio.AudioController;

public abstract class ScriptureFragment extends BaseDialogFragment {
	protected ScriptureApp getScriptureApp() {
		return (ScriptureApp) getActivity().getApplicationContext();
	}

	/**
	 * Returns the audio controller, or null when there is no application object.
	 */
	protected AudioController getSettings() {
		ScriptureApp app = getScriptureApp();
		return app != null ? app.getAudioController() : null;
	}
}
