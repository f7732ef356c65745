package com.belberen.mtf.contract.terminal.event;

/**
 * Interface for an object that can listen to changes in a terminal connection.
 * Listeners are notified when the connection becomes idle, times out or breaks.
 */
public interface ConnectionChangeListener {
	/**
	 * 
	 * This method is invoked when a change in the terminal connection
	 * was noticed.
	 * 
	 * @param event The event object holding data specific for that change
	 * @see ConnectionChangeEvent
	 */
    public void connectionChange(ConnectionChangeEvent event);
}
