package org.renvaren.app.android.scripture.fragment;

// Notified when a fragment has been detached
public interface OnFragmentDestroyedListener {
	/**
	 * Called from onDetach after the fragment has detached.
	 */
	public void onFragmentDestroyed(BaseScriptureFragment fragment);
}
