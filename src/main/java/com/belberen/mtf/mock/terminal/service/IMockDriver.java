/*
 * Remote controls for one session: three write overloads push user input into the terminal, and
 * the readers report pending input count, the screen grid and the cursor position.
 */
package com.belberen.mtf.mock.terminal.service;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IMockDriver extends Remote {
  void write(String s) throws RemoteException;
  void write(char c) throws RemoteException;
  void write(byte b) throws RemoteException;
  int inputQueueSize() throws RemoteException;
  IDisplayChar[][] getScreen() throws RemoteException;
  IPosition getCursorPosition() throws RemoteException;
}
