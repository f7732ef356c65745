/*
 * Remote callback registered through IMockConnection.addFormEventListener to receive each
 * MockFormEvent.
 */
package com.belberen.mtf.mock.terminal.service.event;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface MockFormEventListener extends Remote {
  void formStatusChange(MockFormEvent ev) throws RemoteException;
}
