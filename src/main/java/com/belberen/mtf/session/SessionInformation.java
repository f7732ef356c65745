package com.belberen.mtf.session;

import java.util.ArrayList;

/**
 * Class to hold the details about active devices and session counts
 */
public class SessionInformation {

	/**
	 * Constructor 
	 * 
	 * @param activeDevices - list of active devices
	 * @param idleDevices - list of idle devices
	 */
	public SessionInformation(ArrayList<String>activeDevices, ArrayList<String>idleDevices)
	{
		// Counts are fixed here, and a null list counts as zero. The lists are kept by reference,
		// so later changes to them show in the device arrays but not in the counts.
		_activeSessions = activeDevices == null ? 0 : activeDevices.size();
		_idleSessions = idleDevices == null ? 0 : idleDevices.size();
		
		_idleDevices = idleDevices;
		_activeDevices = activeDevices;
	}
	
	/**
	 * Total count of all session
	 */
	public int getTotalCount()
	{
		// For example, 3 active and 2 idle gives 5.
		return _activeSessions + _idleSessions;
	}
	
	/**
	 * Get the count of idle sessions
	 */
	public int getIdleCount()
	{
		return _idleSessions;
	}
	
	/**
	 * Gets the count of active sessions
	 */
	public int getActiveCount()
	{
		return _activeSessions;
	}

	/**
	 * Get all known idle devices
	 * 
	 * @return array of string
	 */
	public String[] getIdleDevices()
	{
		// Returns an empty array, never null.
		if (_idleDevices == null)
		{
			return new String[0];
		}
		return _idleDevices.toArray(new String[_idleDevices.size()]);
	}
	
	/**
	 * Get all known active devices
	 * 
	 * @return array of string
	 */
	public String[] getActiveDevices()
	{
		if (_activeDevices == null)
		{
			return new String[0];
		}
		return _activeDevices.toArray(new String[_activeDevices.size()]);
	}
	
	private int _idleSessions;
	private int _activeSessions;
	private ArrayList<String> _idleDevices;
	private ArrayList<String> _activeDevices;
}
