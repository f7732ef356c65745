/*
 * Remote handle for one terminal session, handed out by IMockCore.createConnection. Through it a
 * client gets the session's remote driver, sets the terminal type, opens and closes the session,
 * and registers or removes form event listeners, with every call able to fail with
 * RemoteException.
 */
package com.belberen.mtf.mock.terminal.service;

import com.belberen.mtf.mock.terminal.service.event.MockFormEventListener;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IMockConnection extends Remote {
  IMockDriver getDriver() throws RemoteException;
  void setNegotiatedTerminalType(String termType) throws RemoteException;
  void connect() throws RemoteException;
  void closeConnection() throws RemoteException;
  void addFormEventListener(MockFormEventListener l) throws RemoteException;
  void removeFormEventListener(MockFormEventListener l) throws RemoteException;
}
