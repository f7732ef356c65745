package com.belberen.mtf.foundation.collections;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XMissingObject;

/**
 * Used on a cache miss. Throwing XMissingObject makes the cache return null and store nothing.
 */
public interface ICacheDataFactory<TCKey,TCData> {

    /**
     * Create the data object to be cached for a key.
     * 
     * @param _key The key of the missing element.
     * 
     * @return The data object for the key.
     * 
     * @throws XFailedRequest
     * @throws XMissingObject if no data exists for the key.
     */
    public TCData createDataObject(TCKey _key) throws XFailedRequest, XMissingObject;
}
