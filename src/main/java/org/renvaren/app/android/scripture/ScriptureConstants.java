/*
 * Declared final and empty: it has no members, and no class can extend it.
 */
package org.renvaren.app.android.scripture;

public final class ScriptureConstants
{
}
