/*
 * Server-side IMockDriver that passes each call straight to one TerminalDriver: the write
 * overloads go to userInput and the three readers return the driver's values unchanged. The screen
 * array and cursor position reach remote callers by RMI marshalling, so the objects TerminalDriver
 * returns must be Serializable or remote for those calls to succeed.
 */
package com.belberen.mtf.mock.terminal.serviceimpl;

import com.belberen.mtf.mock.terminal.adapter.TerminalDriver;
import com.belberen.mtf.mock.terminal.service.IDisplayChar;
import com.belberen.mtf.mock.terminal.service.IMockDriver;
import com.belberen.mtf.mock.terminal.service.IPosition;

public class MockDriver implements IMockDriver {
  public MockDriver(TerminalDriver td) {
    _termDriver = td; 
  }

  @Override
  public void write(String s) {
    _termDriver.userInput(s);
  }

  @Override
  public void write(char c) {
    _termDriver.userInput(c);
  }

  @Override
  public void write(byte b) {
    _termDriver.userInput(b);
  }
  
  @Override
  public IDisplayChar[][] getScreen() {
    return _termDriver.getScreen();
  }
  
  @Override
  public int inputQueueSize() {
    return _termDriver.inputQueueSize();
  }

  @Override
  public IPosition getCursorPosition() {
    return _termDriver.getCursorPosition();
  }
  
  private TerminalDriver _termDriver;
}
