/*
 * Remote entry point that MockCore binds in an RMI registry under MOCK_CORE_KEY; a client looks it
 * up there, checks whether new sessions are accepted and creates them.
 */
package com.belberen.mtf.mock.terminal.service;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IMockCore extends Remote {
  /**
   * Name of the environment variable MockCore reads for the registry port; when it is unset or
   * unparsable, MOCA_RMI_PORT_DEFAULT is parsed instead.
   */
  public final static String MOCA_RMI_PORT_KEY = "MOCA_RMI_PORT";
  public final static String MOCA_RMI_PORT_DEFAULT = "4501";
  public final static String MOCA_URL_KEY = "MOCA_URL";
  public final static String MOCA_URL_DEFAULT = "http://localhost:4500/service";
  public final static String MOCK_CORE_KEY = "MockTelnet";

  boolean isAcceptingConnections() throws RemoteException;
  IMockConnection createConnection() throws RemoteException;
}
