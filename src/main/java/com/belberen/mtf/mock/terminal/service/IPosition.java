/*
 * Row and column pair, returned by IMockDriver as the cursor position.
 */
package com.belberen.mtf.mock.terminal.service;

public interface IPosition {
  public int getRow();
  public int getCol();
}
