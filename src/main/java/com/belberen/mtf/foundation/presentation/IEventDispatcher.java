package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.exceptions.XFailedRequest;

/**
 * Interface for a class that polls for device events and then dispatches them to the window that should
 * send them. In scanpak we used a direct device connection for this, but here we will use a
 * standard Java looping structure.
 */
public interface IEventDispatcher {

	/*
	 * Check for events to handle.
	 * Once present, perform an RF "snooze", and attempt to dispatch
	 * the click through the RFH to the RF-A function for processing.
	 * If the click was processed, then take further action based on
	 * the behavior of the loop.
	 * 
	 */
	public abstract boolean dispatchEvents() throws XFailedRequest;
	/**
	 * Sets the thread to sleep for a short period of time
	 * 
	 * @return True if the thread was allowed to sleep, false otherwise
	 * @throws XFailedRequest 
	 */
	public abstract boolean snooze() throws XFailedRequest;
}
