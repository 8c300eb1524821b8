/*
 * Saves the auto-download choice each time the fragment's check box is clicked, using the box's
 * state after the click.
 */
package org.renvaren.app.android.scripture.fragment;

import android.view.View;

class CheckBoxClickListener implements View.OnClickListener {
    final ViewerFragment fragment;

    CheckBoxClickListener(ViewerFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.saveAutoDownload(fragment.autoDownloadBox.isChecked());
    }
}
