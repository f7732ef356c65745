/*
 * Read-only view of one screen cell, as returned in the grid from IMockDriver.getScreen: its
 * character, row, column and attributes.
 */
package com.belberen.mtf.mock.terminal.service;

public interface IDisplayChar {
  public char getChar();
  public int getRow();
  public int getCol();
  public IDisplayCharAttribute getAttributes();
}
