/*
 * Handles the audio paths for the current book once AudioLocationCallback has chosen a location.
 * Each path becomes a full URL, which is stored on the matching chapter's audio segment and in the
 * playback settings. The settings are then saved once. Next the requested file is looked for
 * locally. If it is found, playback state and the audio bar are refreshed only when playback was
 * asked for; if not, the parent's request is downloaded. An empty list or a failure dismisses the
 * dialog and shows the localized error.
 */
package org.renvaren.app.android.scripture.fragment;

import android.util.Log;

import com.faithcomesbyhearing.dbt.model.AudioLocation;
import com.faithcomesbyhearing.dbt.model.AudioPath;

import java.util.List;

import org.renvaren.app.android.scripture.audio.PlaybackSettings;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.scripture.model.AudioSegment;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Chapter;

class AudioPathCallback extends com.faithcomesbyhearing.dbt.a.b {
    final AudioLocationCallback parent;
    final AudioLocation location;

    AudioPathCallback(AudioLocationCallback parent, AudioLocation location) {
        this.parent = parent;
        this.location = location;
    }

    private String buildUrl(AudioLocation audioLocation, AudioPath audioPath) {
        return new StringBuilder(audioLocation.getProtocol())
                .append("://")
                .append(audioLocation.getBaseUrl())
                .append("/")
                .append(audioPath.getPath())
                .toString();
    }

    public void a(Exception e) {
        parent.fragment.dismissLoadingDialog();
        Log.e("AB-Audio", "Failed to get audio paths from DBP.");
        parent.fragment.showErrorMessage(parent.fragment.getLocalizedString("Audio_Fail_DBT_Location"));
    }

    public void a(List<AudioPath> paths) {
        if (paths != null && !paths.isEmpty()) {
            // The settings and the book are read once and reused for every path in the loop.
            PlaybackSettings settings = parent.fragment.getPlaybackSettings();
            Book current = parent.fragment.getCurrentBook();

            for (AudioPath path : paths) {
                String chapterId = path.getChapterId();
                String url = buildUrl(location, path);

                Chapter chapter = current.getChapter(chapterId);
                AudioSegment audioSegment = parent.fragment.getSegment(chapter);
                // A path whose chapter has no audio segment is skipped, and the rest of the list
                // is still processed.
                if (audioSegment != null) {
                    audioSegment.getAudioFile().setFileName(StringUtils.getFileName(url));
                    audioSegment.getAudioFile().setUrl(url);
                    settings.setAudioUrl(current, chapter, audioSegment.getAudioFile().getUrl());
                }
            }
            // The settings are saved once after the loop, not once per path.
            settings.save();

            Log.i("AB-Audio", "Retrieved audio paths for " + parent.fragment.getCurrentBook().getId() + " from DBP.");
            // The dialog is dismissed before the local check, so it is closed in both branches
            // below.
            parent.fragment.dismissLoadingDialog();

            String localUrl = parent.fragment.getAudioFileManager().getAudioFilePath(
                    parent.fragment.getCurrentBook(),
                    parent.fragment.getSource(parent.request.getAudioFile()),
                    parent.request.getAudioFile().getFileName());
            // An existing local file only restarts playback when asked. Otherwise
            // the same request goes back through requestDownload.
            if (StringUtils.isNotEmpty(localUrl)) {
                if (parent.startPlayback) {
                    parent.fragment.updateAudioState();
                    parent.fragment.refreshAudioBar();
                }
            } else {
                parent.fragment.requestDownload(parent.request, parent.startPlayback);
            }
        } else {
            parent.fragment.dismissLoadingDialog();
            Log.e("AB-Audio", "Failed to get audio paths for " + parent.fragment.getCurrentBook().getId() + " from DBP.");
            parent.fragment.showErrorMessage(parent.fragment.getLocalizedString("Audio_Fail_DBT_Location"));
        }
    }
}
