package org.renvaren.app.android.scripture.audio;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

import org.renvaren.app.android.scripture.ScriptureState;
import org.renvaren.app.lib.common.app.AudioFile;
import org.renvaren.app.lib.common.app.Source;
import org.renvaren.app.lib.common.app.SourceType;
import org.renvaren.app.lib.scripture.model.AudioSegment;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.Project;

/**
 * One-time background search for a book's audio. An audio file of a FOLDER source is available
 * when it is in that source's folder on the external storage; one of a DOWNLOAD or FCBH source
 * when its URL is known. The count found is logged.
 */
public class AudioSearchTask extends AsyncTask<Void, Void, Integer>
{
	private Project project;
	private Book book;

	public void setProject(Project project)
	{
		this.project = project;
	}

	/**
	 * The same project as setProject.
	 */
	public void setLibrary(Project library)
	{
		this.project = library;
	}

	public void setBook(Book book)
	{
		this.book = book;
	}

	@Override
	protected Integer doInBackground(Void... params)
	{
		int found = 0;
		for (AudioSegment segment : book.getAudioSegments())
		{
			if (segment.hasAudioFile() && isAvailable(segment.getAudioFile()))
			{
				found++;
			}
			if (segment.hasExtraAudio() && isAvailable(segment.getExtraAudioFile()))
			{
				found++;
			}
		}
		return found;
	}

	@Override
	protected void onPostExecute(Integer found)
	{
		Log.i("Audio", "Audio files found for " + book.getId() + ": " + found);
	}

	private boolean isAvailable(AudioFile file)
	{
		boolean available = false;
		Source source = project.getAudioSource(file);
		if (source != null)
		{
			if (source.getType() == SourceType.FOLDER)
			{
				String folder = ScriptureState.INSTANCE.getFileHelper().getExternalFolder(source.getId());
				available = new File(folder, file.getFileName()).exists();
			}
			else if (source.getType() == SourceType.DOWNLOAD || source.getType() == SourceType.FCBH)
			{
				available = file.isUrlResolved();
			}
		}
		return available;
	}
}
