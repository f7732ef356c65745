package com.belberen.mtf.contract.terminal.event;

/**
 * Interface for an object that can listen to form status changes.
 * Listeners are notified when a form is entered, exited or waits for input.
 */
public interface FormEventListener {
	/**
	 * This method is invoked by the driver when a change in the status
	 * of a form was noticed.
	 * 
	 * @param event The event object holding data specific for that change
	 * @see FormEvent
	 */
    public void formStatusChange(FormEvent event);
}
