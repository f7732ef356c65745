package com.belberen.mtf.foundation.collections;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XInvalidArg;

import java.util.Map;

/**
 * <p>
 * IObjectCache is a cache consisting of objects that are associated with a key. 
 * </p>
 * 
 * <p>
 * Thread Safety:
 * </p><p>
 * Implementations of IObjectCache must be thread-safe.  That is, the cache must actively
 * manage synchronized access to the metadata underlying the cache.  This thread safety should
 * be at the same level as that of java.util.concurrent.ConcurrentMap.  A very simple test is
 * to call the cache's clear() method at any one point while various APIs are being used - your
 * cache should not begin returning erroneous results.  This should even include iteration.
 */
public interface IObjectCache<TCKey, TCData> {

    /**
     * Clear everything from this cache.
     *
     * @throws XFailedRequest
     */
    public void clear() throws XFailedRequest;

    /**
     * Add a specific data object (or objects) into the cache.
     *
     * @param _objKey The key for the object in the cache.
     * @param _objData The data object(s) to put into the cache and associate with the key.
     * 
     * @throws XInvalidArg if _objKey is empty.
     * @throws XFailedRequest
     */
    public void put(TCKey _objKey, TCData _objData) 
        throws XInvalidArg, XFailedRequest;

    /**
     * Get a specific data object (or objects) from the cache.
     *
     * @param _objKey The key for the object in the cache.
     *
     * @return The data object (or objects) associated with the specified key, null if not found
     * in the cache.
     * 
     * @throws XInvalidArg if _objKey is empty.
     * @throws XFailedRequest
     */
    public TCData get(TCKey _objKey) 
        throws XInvalidArg, XFailedRequest;

    /**
     * Get a specific data object (or objects) from the cache, creating it if necessary
     * using the factory passed in.
     *
     * @param _objKey The key for the object in the cache.
     * @param _factData Factory to create the object if it is not in the cache.
     *
     * @return The data object (or objects) associated with the specified key - returns a new
     * instance of the object if data factory passed in is not null.  Null means that there is
     * not persistent data which can be used to populate the object.
     * 
     * @throws XInvalidArg if _objKey is empty.
     * @throws XFailedRequest
     */
    @SuppressWarnings("unchecked")
    public TCData get(TCKey _objKey, ICacheDataFactory<TCKey,TCData> _factData) 
        throws XInvalidArg, XFailedRequest;

    /**
     * Remove a specific data object (or objects) from the cache.
     *
     * @param _objKey The key for the object in the cache.
     *
     * @throws XInvalidArg if _objKey is empty.
     * @throws XFailedRequest
     */
    public void remove(TCKey _objKey) 
        throws XInvalidArg, XFailedRequest; 

    /**
     * <p>
     * Determines if this cache contains a key.
     * </p>
     * 
     * <p>
     * It is slightly unsafe, since it may return true for a key that would be evicted from the
     * cache before it can be used in another cache operation.
     * <p>
     * 
	 * @param _objKey Inspect the cache for this key.
     * 
     * @return true if the cache contains the key, false otherwise.
     * 
     * @throws XInvalidArg
     * @throws XFailedRequest
     */
	public boolean containsKey(TCKey _objKey) 
		throws XFailedRequest, XInvalidArg;
    
    /**
     * Returns the number of elements currently in the cache.
     * 
     * @return Number of elements in cache.
     */
    public int getSize() throws XFailedRequest;

	/**
	 * Returns the maximum size of the cache.
	 * <p>
	 * For bounded caches, this is the maximum number of elements that the cache can accommodate.  For
	 * unbounded caches this may be unlimited (if for example it uses a HashMap as it's backing) or it may 
	 * be the maximum number of elements that the cache can hold.
	 * </p>
	 * 
	 * @return Maximum number of elements allowed in cache.
	 * @throws XFailedRequest
	 */
	public int getMaximumSize() throws XFailedRequest;

	/**
	 * Sets the maximum size of the cache.
	 * <p>
	 * For bounded caches, this is the maximum number of elements that the cache can accommodate.  For
	 * unbounded caches this may be unlimited (if for example it uses a HashMap as it's backing) or it may 
	 * be the maximum number of elements that the cache can hold.
	 * </p>
	 * 
	 * @param _cMaximum Maximum number of elements allowed in cache.
	 * @throws XFailedRequest
	 */
	public void setMaximumSize(int _cMaximum) throws XFailedRequest;

	/**
	 * Returns all of the key/value pairs stored in the cache. Calling this method is an expensive operation and should be carefully
	 * considered before using it. This will return a snapshot of the contents of the cache at the time the method was called.
	 * It is not recommended that the cache contents be modified whilst the contents of datasets returned by this method
	 * are being processed.
	 */
	public Map<TCKey, TCData> getAll() throws XFailedRequest;

}
