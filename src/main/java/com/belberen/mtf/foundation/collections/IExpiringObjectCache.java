package com.belberen.mtf.foundation.collections;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XInvalidArg;

/**
 * Supports the concept of an expiring object.
 * 
 *
 */
public interface IExpiringObjectCache<TCKey,TCData> extends IObjectCache<TCKey,TCData> {


	/**
	 * Gets the default access timeout for the cache.  That is, the length of time that elements
	 * added using the simple {@link #put(Object, Object)} method will be kept for after their
	 * last access.
	 * 
	 * @return The default access timeout for the cache in milliseconds.
	 */
	public long getDefaultAccessTimeout();


	/**
	 * Add a specific data object (or objects) into the cache.  Each data
	 * object has its own access time-out.  This over-all access timeout
	 * is overridden by the access timeout for the object in the cache.
	 *
	 * @param _objKey The key for the object in the cache.
	 * @param _objData The data object(s) to put into the cache and associate with the key.
	 * @param _cmsecsATO The access timeout for this specific object.  It overrides the
	 * default access timeout of the cache.
	 * 
	 * @throws XInvalidArg if _objKey is empty.
	 * @throws XFailedRequest
	 */
	public void put(TCKey _objKey, TCData _objData, long _cmsecsATO) 
		throws XInvalidArg, XFailedRequest;

}
