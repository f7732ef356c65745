/*
 * Publishes a remote IMockCore stub in an RMI registry and turns TerminalManager sessions into
 * exported MockConnection objects. initialize must run before clients can find the core: it reads
 * the port, exports this object and rebinds the stub under MOCK_CORE_KEY. createConnection wraps
 * each new TerminalConnection in a MockConnection and exports it, and exportToRMI is the static
 * helper both this class and MockConnection use.
 */
package com.belberen.mtf.mock.terminal.serviceimpl;

import com.belberen.mtf.mock.terminal.adapter.TerminalConnection;
import com.belberen.mtf.mock.terminal.adapter.TerminalManager;
import com.belberen.mtf.mock.terminal.service.IMockConnection;
import com.belberen.mtf.mock.terminal.service.IMockCore;

import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.apache.log4j.Logger;

public class MockCore implements IMockCore {
  public MockCore(TerminalManager contract) {
    _termMgr = contract;
  }
  
  /**
   * Any exception from port lookup, export or binding is caught and logged, so the caller gets no
   * signal that the core is unreachable.
   */
  public void initialize() {
    try {
      int rmiPort = getRMIPort();
      
      IMockCore stub = (IMockCore) exportToRMI(this);

      // getRegistry only builds a reference to a registry on the local host at that port and does
      // not start one; if none is listening, rebind throws and the catch logs it.
      Registry registry = LocateRegistry.getRegistry(rmiPort);
      // rebind replaces any earlier binding under the same name instead of failing.
      registry.rebind(MOCK_CORE_KEY, stub);
    } catch (Exception e) {
      log.error("Server exception: " + e.toString());
    }
  }

  public void shutdown() {
    
  }
  
  // Terminal Manager hosted services
  
  @Override
  public boolean isAcceptingConnections() {
    return _termMgr.isAcceptingConnections();
  }
  
  @Override
  public IMockConnection createConnection() {
     // A null from the manager is passed back to the remote caller as null after logging.
     TerminalConnection tc = _termMgr.createConnection();
     if (tc != null) {
       MockConnection mc = new MockConnection(tc);
       Remote exported = MockCore.exportToRMI(mc);
      return (IMockConnection) exported;
     } else {
      log.error("Unable to create connection");
      return null;
     }
  }
     
  /**
   * Exports on port 0, letting the runtime choose an anonymous port, and returns the stub; on any
   * failure it logs and returns null, so callers casting the result may receive null.
   */
  public static Remote exportToRMI(Remote o) {
    Remote exported = null;
    try {
      exported = UnicastRemoteObject.exportObject(o, 0);
    } catch (Exception e) {
      log.error("Server could not export object: " + e.toString());
    }
    
    return exported;
  }
  
  /**
   * Example: variable unset gives "4501" and 4501; "4502" gives 4502; "abc" or " 4502" fails
   * parsing and falls back to 4501 with a logged error.
   */
  private int getRMIPort() {
    String rmiPortValue = System.getenv(IMockCore.MOCA_RMI_PORT_KEY);
    if (rmiPortValue == null) {
      rmiPortValue = IMockCore.MOCA_RMI_PORT_DEFAULT;
      log.error(String.format("RMI port env variable %s not defined, using value %s",
          IMockCore.MOCA_RMI_PORT_KEY, rmiPortValue));
    }

    int rmiPort;
    try {
      rmiPort = Integer.parseInt(rmiPortValue);
      return rmiPort;
    } catch (Exception e) {
      rmiPort = Integer.parseInt(IMockCore.MOCA_RMI_PORT_DEFAULT);
      log.error(String.format("Error trying to determine RMI port, cannot parse %s using default %d",
          rmiPortValue, rmiPort));      
      return rmiPort;
    }
  }
 
  private TerminalManager _termMgr;
  private static final Logger log = Logger.getLogger(MockCore.class);
}
