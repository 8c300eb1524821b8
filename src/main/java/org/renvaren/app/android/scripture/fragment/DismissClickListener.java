/*
 * Closes the dialog whose button was pressed and takes no other action. ConfirmClickListener, by
 * contrast, also starts the audio download.
 */
package org.renvaren.app.android.scripture.fragment;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final ViewerFragment fragment;

    DismissClickListener(ViewerFragment viewerFragment) {
        fragment = viewerFragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
