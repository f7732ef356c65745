package com.belberen.mtf.contract.terminal.event;

import com.belberen.mtf.contract.terminal.ITerminalConnection;

/**
 * Interface for an object that can listen to a new connection request. 
 * Listeners are notified when a new ITerminalConnection is available.
 */
public interface ConnectionListener {
	/**
	 * 
	 * This method is invoked by the terminal manager when a new connection request
	 * was issued.
	 * 
	 * @param connection The connection just established.
	 * @see ITerminalConnection
	 */
    public void newConnection(ITerminalConnection connection);
}
