package org.renvaren.app.android.scripture.fragment;

// Notified when the library is missing and has to be reloaded
public interface OnNeedToReloadLibraryListener {
	/**
	 * Called by ensureLibrary when no project can be found.
	 */
	public void onNeedToReloadLibrary();
}
