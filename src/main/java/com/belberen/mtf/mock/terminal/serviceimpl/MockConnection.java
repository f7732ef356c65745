/*
 * Server-side IMockConnection that forwards the session calls to one TerminalConnection. The
 * constructor wraps that connection's terminal driver in a MockDriver and exports it to RMI once,
 * so getDriver hands every caller the same remote stub rather than the local object. MockCore
 * exports the connection itself after construction, so each session yields two remote objects.
 */
package com.belberen.mtf.mock.terminal.serviceimpl;

import com.belberen.mtf.mock.terminal.adapter.TerminalConnection;
import com.belberen.mtf.mock.terminal.service.IMockConnection;
import com.belberen.mtf.mock.terminal.service.IMockDriver;
import com.belberen.mtf.mock.terminal.service.event.MockFormEventListener;

public class MockConnection implements IMockConnection {
  public MockConnection(TerminalConnection tc) {
    _termConn = tc;
    _mockDriver = new MockDriver(_termConn.getTerminalDriver());
    // exportToRMI returns null when export fails, in which case getDriver returns null.
    _mockDriverRemote = (IMockDriver) MockCore.exportToRMI(_mockDriver);
  }

  @Override
  public IMockDriver getDriver() {
    return _mockDriverRemote;
  }
  
  @Override
  public void setNegotiatedTerminalType(String termType) {
    _termConn.setNegotiatedTerminalType(termType);
  }

  @Override
  public void connect() {
    _termConn.connect();
  }

  @Override
  public void closeConnection() {
    _termConn.closeConnection();
  }

  @Override
  public void addFormEventListener(MockFormEventListener l) {
    _termConn.addFormEventListener(l);
  }

  @Override
  public void removeFormEventListener(MockFormEventListener l) {
    _termConn.removeFormEventListener(l);
  }

  private TerminalConnection _termConn;
  /**
   * Local reference to the driver behind the stub, keeping it reachable as long as this connection
   * is.
   */
  private MockDriver _mockDriver;
  private IMockDriver _mockDriverRemote;
}
