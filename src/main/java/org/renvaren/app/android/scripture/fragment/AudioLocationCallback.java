/*
 * Handles the result of an audio location lookup for a download request. With at least one
 * location, it hands the first location and itself to a new AudioPathCallback, which then looks up
 * the paths for the current book. With no location, or on failure, it dismisses the loading
 * dialog, logs an error and shows a localized message.
 */
package org.renvaren.app.android.scripture.fragment;

import android.util.Log;

import com.faithcomesbyhearing.dbt.model.AudioLocation;

import java.util.List;

import org.renvaren.app.lib.scripture.download.DownloadRequest;

class AudioLocationCallback extends com.faithcomesbyhearing.dbt.a.a {
    final ViewerFragment fragment;
    /**
     * Both values are carried through to AudioPathCallback, which reads them once the paths
     * arrive.
     */
    final DownloadRequest request;
    final boolean startPlayback;

    AudioLocationCallback(ViewerFragment fragment, DownloadRequest request, boolean startPlayback) {
        this.fragment = fragment;
        this.request = request;
        this.startPlayback = startPlayback;
    }

    /**
     * A failure ends with the same dismiss, log and message as an empty result.
     */
    public void a(Exception e) {
        fragment.dismissLoadingDialog();
        Log.e("AB-Audio", "Failed to get audio location from DBP.");
        fragment.showErrorMessage(fragment.getLocalizedString("Audio_Fail_DBT_Location"));
    }

    public void a(List<AudioLocation> result) {
        if (result != null && !result.isEmpty()) {
            // Only the first location is used; any others in the list are ignored.
            final AudioLocation location = result.get(0);
            com.faithcomesbyhearing.dbt.g.a(fragment.getSource(request.getAudioFile()).getAudioId(),
                    fragment.getCurrentBook().getAudioBookId(), "", new AudioPathCallback(this, location));
        } else {
            fragment.dismissLoadingDialog();
            Log.e("AB-Audio", "Failed to get audio location from DBP.");
            fragment.showErrorMessage(fragment.getLocalizedString("Audio_Fail_DBT_Location"));
        }
    }
}
