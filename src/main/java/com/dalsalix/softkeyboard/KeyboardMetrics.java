/*
 * Holds key, row and column counts, a cursor position and a keyCodes buffer sized by capacity.
 */
package com.dalsalix.softkeyboard;

public final class KeyboardMetrics
{
  public int keyCount = 0;
  public int rowCount = 0;
  public int colCount = 0;

  int cursorX = 0;
  int cursorY = 0;
  int capacity = 40;
  int[] keyCodes = new int[capacity];
}
