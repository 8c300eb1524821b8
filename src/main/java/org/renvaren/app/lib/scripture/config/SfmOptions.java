package org.renvaren.app.lib.scripture.config;

/**
 * The (U)SFM reading and writing options given to the SFM converter and the USFM importer.
 */
public class SfmOptions
{
}
