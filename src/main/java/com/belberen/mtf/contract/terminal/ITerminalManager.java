package com.belberen.mtf.contract.terminal;

import com.belberen.mtf.contract.terminal.event.ConnectionListener;

import java.util.Properties;

/**
 * Interface for a TN3270/VT type connection manager. This contains all methods to
 * properly initialize and handle a connection and the server itself.
 * 
 */
public interface ITerminalManager{
	/**
	 * Initializes the driver using the given parameters.
	 * 
	 */
	public void initialize(Properties props);
	
	/**
	 * Sets a new listener that is notified about new connection requests.
	 * 
	 */
	public void setConnectionListener(ConnectionListener connectionListener);
	
	/**
	 * Allows or disallows the acceptance of new connection requests.
	 * 
	 */
	public void acceptConnections(boolean enabled);
		
	/**
	 * Stops the server. All connections will be closed properly.
	 * 
	 */
	public void shutdown();
}
