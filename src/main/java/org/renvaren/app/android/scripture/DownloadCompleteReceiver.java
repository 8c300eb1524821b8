/*
 * Reacts to download-complete broadcasts by looking up the finished download in the system
 * DownloadManager and handing its source URI to the owner's download handler.
 */
package org.renvaren.app.android.scripture;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import org.renvaren.app.lib.common.util.StringUtils;

/**
 * Acts only on completion broadcasts, and only after the config has loaded; the completed
 * download's ID comes with the broadcast.
 */
class DownloadCompleteReceiver extends BroadcastReceiver {
  final ScriptureActivity owner;
  DownloadCompleteReceiver(ScriptureActivity owner) { this.owner = owner; }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        && owner.isReady())
    {
      DownloadManager.Query query = new DownloadManager.Query();
      // Narrows the query to the download named by the broadcast; -1 is the default when the ID
      // extra is missing.
      query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
      DownloadManager dm = owner.getDownloadManager();
      Cursor c = dm.query(query);
      if (c.moveToFirst())
      {
        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int status = c.getInt(columnIndex);
        int columnIndexUri = c.getColumnIndex(DownloadManager.COLUMN_URI);
        String uri = c.getString(columnIndexUri);
        // The handler gets the URI whatever the status, failed downloads included; only a
        // successful download is logged.
        owner.getDownloadHandler().handleDownload(uri);
        if (status == DownloadManager.STATUS_SUCCESSFUL)
        {
          Log.i("Audio", "Download success: " + StringUtils.getBaseName(uri));
        }
      }
      // The cursor is closed whether or not it had a row.
      c.close();
    }
  }
}
