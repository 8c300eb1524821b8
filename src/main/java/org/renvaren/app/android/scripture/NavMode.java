/*
 * Four constants with no fields or methods; declaration order sets each ordinal.
 */
package org.renvaren.app.android.scripture;

enum NavMode
{
  NONE,
  TEXT_VIEWER,
  SEARCH,
  CONTENTS
}
