package org.renvaren.app.android.scripture.fragment;

/**
 * The screen tap that hides the host's bars also shows them again, so both buttons do the same.
 */
class ExitFullscreenButtonClickListener extends FullscreenButtonClickListener {

	ExitFullscreenButtonClickListener(ViewerFragment viewerFragment) {
		super(viewerFragment);
	}

}
