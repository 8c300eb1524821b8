package org.renvaren.app.lib.scripture.config;

import org.renvaren.app.lib.scripture.model.PropertyMap;

/**
 * The (U)SFM reading and writing options given to the SFM converter and the USFM importer.
 */
public class SfmOptions extends PropertyMap
{
}
