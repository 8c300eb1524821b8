package org.renvaren.app.android.common.fragment;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.AsyncTask;

/**
 * Follows a DownloadManager download, started with execute(url, folder), in the owner's progress
 * dialog. The progress counts blocks of getBlockSize() bytes up to getTotalSize(). The task ends
 * when the download is no longer pending or running, or when shouldProceed() turns false; then the
 * dialog is dismissed and onFinished() runs, also after a cancel.
 */
public abstract class BackgroundTask extends AsyncTask<String, Integer, Void>
{
	private static final long POLL_INTERVAL = 500;
	private final BaseFragment owner;

	public BackgroundTask(BaseFragment owner)
	{
		this.owner = owner;
	}

	protected abstract long getTotalSize();

	protected abstract long getBlockSize();

	protected abstract boolean shouldProceed();

	protected abstract void onFinished();

	@Override
	protected void onPreExecute()
	{
		if (owner.progressDialog != null)
		{
			owner.progressDialog.setMax((int) (getTotalSize() / getBlockSize()));
		}
	}

	@Override
	protected Void doInBackground(String... params)
	{
		DownloadManager manager = owner.getDownloadManager();
		long downloaded = getDownloadedBytes(manager, params[0]);
		while (downloaded >= 0 && shouldProceed() && !isCancelled())
		{
			publishProgress((int) (downloaded / getBlockSize()));
			try
			{
				Thread.sleep(POLL_INTERVAL);
			}
			catch (InterruptedException e)
			{
				break;
			}
			downloaded = getDownloadedBytes(manager, params[0]);
		}
		return null;
	}

	private long getDownloadedBytes(DownloadManager manager, String url)
	{
		long result = -1;
		int active = DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED;
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterByStatus(active);
		Cursor cursor = manager.query(query);
		try
		{
			while (result < 0 && cursor.moveToNext())
			{
				// The status is checked here too, for a download manager that returns every row.
				if (url.equals(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)))
						&& (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) & active) != 0)
				{
					result = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				}
			}
		}
		finally
		{
			cursor.close();
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		if (owner.progressDialog != null)
		{
			owner.progressDialog.setProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Void result)
	{
		finish();
	}

	@Override
	protected void onCancelled()
	{
		finish();
	}

	private void finish()
	{
		owner.dismissProgressDialog();
		onFinished();
	}
}
