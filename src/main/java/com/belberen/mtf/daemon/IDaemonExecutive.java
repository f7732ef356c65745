/*
 * A unit a daemon starts and stops; startup and shutdown come from IActiveObject.
 */
package com.belberen.mtf.daemon;

import com.belberen.mtf.foundation.IActiveObject;

public interface IDaemonExecutive extends IActiveObject
{
  
  String getExecutiveId();
  
  boolean isStartingUp();
  
  boolean isShuttingDown();
  
  boolean isReady();
  
}
