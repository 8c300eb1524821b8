package org.renvaren.app.lib.scripture.config;

/**
 * Whether usage analytics are reported, and the tracking id to report to.
 */
public class AnalyticsConfig
{
	private boolean enabled;
	private String trackingId = "";

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public String getTrackingId()
	{
		return trackingId;
	}

	public void setTrackingId(String trackingId)
	{
		this.trackingId = trackingId;
	}
}
