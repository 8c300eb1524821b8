package com.faithcomesbyhearing.dbt.a;

import com.faithcomesbyhearing.dbt.model.AudioLocation;

import java.util.List;

/**
 * Callback of the audio location request (stand-in, see com.faithcomesbyhearing.dbt.g).
 */
public abstract class a
{
	public abstract void a(Exception e);

	public abstract void a(List<AudioLocation> result);
}
