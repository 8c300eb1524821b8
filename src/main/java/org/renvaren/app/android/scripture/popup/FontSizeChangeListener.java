/*
 * Forwards seek bar changes made by the user to ReferencePopup, which adds its minimum of 10 and
 * stores the sum as the font size, so progress 0 to 30 gives sizes 10 to 40.
 */
package org.renvaren.app.android.scripture.popup;

import android.widget.SeekBar;

/**
 * Applies each size the user drags the font size bar to.
 */
class FontSizeChangeListener implements SeekBar.OnSeekBarChangeListener
{
	final ReferencePopup popup;

	FontSizeChangeListener(ReferencePopup popup)
	{
		this.popup = popup;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser)
		{
			popup.onFontSizeChosen(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
