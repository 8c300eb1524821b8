package com.faithcomesbyhearing.dbt.a;

import com.faithcomesbyhearing.dbt.model.AudioPath;

import java.util.List;

/**
 * Callback of the audio path request (stand-in, see com.faithcomesbyhearing.dbt.g).
 */
public abstract class b
{
	public abstract void a(Exception e);

	public abstract void a(List<AudioPath> paths);
}
