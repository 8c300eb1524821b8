package org.renvaren.app.android.scripture.fragment;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.renvaren.app.lib.common.app.Source;
import org.renvaren.app.lib.common.app.SourceType;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.scripture.model.AudioSegment;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Chapter;
import org.renvaren.app.lib.scripture.model.Project;
import org.renvaren.app.lib.scripture.model.Verse;
import org.renvaren.app.lib.scripture.model.VerseList;

/**
 * Where a project's audio files and their timing files are. ASSETS sources use the "audio" asset
 * folder. FOLDER sources use the folder named by the source id on the external storage, and
 * DOWNLOAD and FCBH sources a download folder per source in the app's external files. Timing
 * files ship with the app whatever the source, in the "timings" asset folder: the audio file's
 * base name with ".txt" and one "start end id" line per verse, times in seconds (an Audacity
 * label file). The labels of whole-book audio are "CHAPTER:VERSE", the verse being the id.
 */
class AudioFileManager {

	final Context context;
	final Project project;
	AudioFileManager(Context aContext, Project aProject) {
		context = aContext;
		project = aProject;
	}

	String getAssetPath(String name) {
		return "audio/" + name;
	}

	String getDownloadFolder(Source source) {
		return new File(context.getExternalFilesDir(null), "audio/" + source.getId()).getAbsolutePath();
	}

	/**
	 * The file's full path, or "" when the file is not on the device.
	 */
	String getAudioFilePath(Book book, Source source, String name) {
		File file = new File(getFolder(source), name);
		return file.exists() ? file.getAbsolutePath() : "";
	}

	/**
	 * A download is stored under the last part of its name, e.g. "a/b/GEN_01.mp3" as "GEN_01.mp3".
	 */
	String getDownloadFileName(Source source, String fileName) {
		return StringUtils.getFileName(fileName);
	}

	String getTimingFileName(Book book, Chapter chapter) {
		AudioSegment segment = book.getAudioSegment(chapter);
		return segment != null && segment.hasAudioFile()
				? StringUtils.getBaseName(segment.getAudioFile().getFileName()) + ".txt" : null;
	}

	/**
	 * The feature "audio-file-url" gives where a missing FOLDER file can be found, with %filename%
	 * for the file name.
	 */
	String getFileUrlTemplate() {
		return project.getConfig().getFeatures().getValue("audio-file-url");
	}

	/**
	 * Reads the timing file of the chapter's main audio into its segment. A missing or unreadable
	 * file leaves the segment without timings.
	 */
	void loadTimings(Book book, Chapter chapter) {
		AudioSegment segment = book.getAudioSegment(chapter);
		if (!segment.hasAudioFile()) {
			return;
		}
		String name = segment.getAudioFile().getTimingFileName();
		if (StringUtils.isEmpty(name)) {
			name = getTimingFileName(book, chapter);
		}
		VerseList verses = segment.getVerses();
		try {
			InputStream in = context.getAssets().open("timings/" + name);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] parts = line.trim().split("\\s+");
					if (parts.length >= 3) {
						String[] label = parts[2].split(":", 2);
						Verse verse = new Verse(label[label.length - 1], toMillis(parts[0]), toMillis(parts[1]));
						verse.setChapterNumber(label.length > 1 ? Integer.parseInt(label[0]) : chapter.getNumber());
						verses.add(verse);
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException | NumberFormatException ex) {
			Log.e("Audio", "Could not read timings " + name);
			verses.clear();
		}
	}

	private String getFolder(Source source) {
		if (source.getType() == SourceType.FOLDER) {
			return new File(Environment.getExternalStorageDirectory(), source.getId()).getAbsolutePath();
		}
		return getDownloadFolder(source);
	}

	private int toMillis(String seconds) {
		return (int) Math.round(Double.parseDouble(seconds) * 1000);
	}

}
