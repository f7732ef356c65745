package com.belberen.mtf.foundation.collections;

import com.belberen.mtf.exceptions.XFailedRequest;

/**
 * Limits size of an object cache to the specified bound, and removes older
 * elements, if necessary, when object gets inserted.
 * 
 */

public interface IBoundedObjectCache<TCKey,TCData> extends IObjectCache<TCKey,TCData> {
	
	/**
	 * Returns the maximum size of the bounded cache.  
	 * 
	 * @return Maximum number of elements that will be cached.
	 */
	@Override
	public int getMaximumSize() throws XFailedRequest;
}
