package org.renvaren.app.android.scripture.fragment;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ViewerFragment fragment;

    ConfirmClickListener(ViewerFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The dialog is closed first, then the book or chapter audio download starts.
        dialog.dismiss();
        fragment.downloadAudioFiles();
    }
}
