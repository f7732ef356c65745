/*
 * Exposes a daemon's ID, lifecycle state, executive IDs, data directory and exit on top of the
 * inherited active-object operations.
 */
package com.belberen.mtf.daemon;

import com.belberen.mtf.foundation.IActiveObject;

import java.util.List;

public interface IDaemonController extends IActiveObject
{
  
  String DAEMON_CONTROLLER_POSTFIX = ".CONTROLLER";

  String getDaemonId();
  
  boolean isReady();
  
  boolean isStartingUp();
  
  boolean isShuttingDown();
  
  void exit();
  
  List<String> getExecutiveIds();
  
  String getDataDirectory();
  
}
