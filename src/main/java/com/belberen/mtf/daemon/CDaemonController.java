/*
 * Exposes a bootstrapper through the controller interface by forwarding each query and command to
 * the one instance given at construction. The two commands differ in timing: shutdown() maps to
 * the bootstrapper's asynchronous shutdown and returns before executives stop, while startup()
 * calls the bootstrapper's own startup, whose blocking depends on its wait setting. State queries
 * read the bootstrapper's volatile flags live, so callers poll them after issuing a command.
 */
package com.belberen.mtf.daemon;

import com.belberen.mtf.exceptions.XInvalidRequest;

import java.util.List;

//--------------------------------------------------------------------------

public class CDaemonController implements IDaemonController {

  //--------------------------------------------------------------------------
  
  /** Constructor */
  public CDaemonController(final ADaemonBootstrapper _daemon) {
    super();
    
    // Not checked for null; a null bootstrapper fails on the first forwarded call.
    this.daemon = _daemon;
    
  } // constructor
  
  //--------------------------------------------------------------------------
  
  public String getDaemonId() {
    return this.daemon.getDaemonId();
  } // getDaemonId()
  
  
  //--------------------------------------------------------------------------
  
  public String getDataDirectory() {
    return this.daemon.getDataDirectory();
  } // getDataDirectory()
  
  
  //--------------------------------------------------------------------------
  
  public List<String> getExecutiveIds() {
    return this.daemon.getExecutiveIds();
  } // getExecutiveIds()
  
  
  //--------------------------------------------------------------------------
  
  public boolean isReady() {
    return this.daemon.isReady();
  } // isReady()

  //--------------------------------------------------------------------------
  
  public boolean isShuttingDown() {
    return this.daemon.isShuttingDown();
  } // isShuttingDown()

  //--------------------------------------------------------------------------
  
  public boolean isStartingUp() {
    return this.daemon.isStartingUp();
  } // isStartingUp()

  //--------------------------------------------------------------------------
  
  public void shutdown() {
    // Returns at once; poll isShuttingDown and isReady to see when shutdown has completed.
    this.daemon.shutdownAsync();
  } // shutdown()
  
  
  //--------------------------------------------------------------------------
  
  public void startup() throws XInvalidRequest {
    // Startup failures and the already-started rejection propagate unchanged to the caller.
    this.daemon.startup();
  } // startup()
  
  //--------------------------------------------------------------------------
  
  public void exit() {
    this.daemon.exit();
  }
  
  
  //--------------------------------------------------------------------------
  
  private ADaemonBootstrapper daemon;
  
} // public class CDaemonController implements IDaemonController
