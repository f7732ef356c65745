/*
 * Management operations a terminal session exposes over JMX, implemented by SessionOperations.
 */
package com.belberen.mtf.terminal.sessions;

public interface SessionOperationsMXBean {
    public String printCurrentFormStack();
    
    public String printCurrentForm();
    
    public void shutdownSession(String devcod);
    
    public void startTracing(String filename);
    
    public void stopTracing();
}
