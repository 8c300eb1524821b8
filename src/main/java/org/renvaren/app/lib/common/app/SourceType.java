package org.renvaren.app.lib.common.app;

/**
 * Where the files of an audio source come from.
 */
public enum SourceType
{
	ASSETS,
	EXPANSION_FILE,
	FOLDER,
	DOWNLOAD,
	FCBH
}
