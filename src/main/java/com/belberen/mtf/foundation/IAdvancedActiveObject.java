package com.belberen.mtf.foundation;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XInvalidRequest;

/**
 * Advanced IActiveObject interface.
 */
public interface IAdvancedActiveObject extends IActiveObject {
	
	/**
	 * Determines whether the object has been already started.
	 * 
	 * @return true when object has been started, false otherwise.
	 */
	public boolean isStarted();

	/**
	 * Determines if non-problematic functions of the object have been started.
	 * 
	 * @return true when non-problematic functions of the object have been started, false otherwise. 
	 */
	public boolean isPartiallyStarted();
	
	/**
	 * Start non-problematic functions of the object.
	 * 
	 * @throws XFailedRequest Failed to start requested functions within a reasonable amount of time.
	 * @throws XInvalidRequest Unknown or invalid functions requested.
	 * 
	 * @see IAdvancedActiveObject#isPartiallyStarted()
	 */
	public void startupPartial() throws XFailedRequest, XInvalidRequest;
}
