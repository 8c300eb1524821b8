package org.renvaren.app.android.scripture;

import android.util.Log;

/**
 * Stand-in for an analytics service: it sends nothing anywhere and only logs the tracking id and
 * the events it is given.
 */
public class Analytics
{
	public void start(String trackingId)
	{
		Log.i("Analytics", "start: " + trackingId);
	}

	public void logEvent(String id)
	{
		Log.i("Analytics", "event: " + id);
	}
}
