/*
 * Display attributes of one screen character: two integer colour codes plus bold, italic and
 * underline flags.
 */
package com.belberen.mtf.mock.terminal.service;

public interface IDisplayCharAttribute {
  public int getForegroundColor();
  public int getBackgroundColor();
  public boolean isBold();
  public boolean isItalic();
  public boolean isUnderline();
}
