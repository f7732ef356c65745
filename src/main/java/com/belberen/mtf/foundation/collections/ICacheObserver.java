package com.belberen.mtf.foundation.collections;

/**
 * Cache observers get notified when elements change within the cache, are added to the cache or are removed from the cache.
 * 
 */
public interface ICacheObserver<TCKey> {

    /**
     * Notify observer that an element within cache changes.
     * 
     * @param _key Key value of the element that has changed.  Provided in case the recipient is not able to identify
     * the element by it's data content.
     */
    public void elementChanged(TCKey _key);
    
    /**
     * Notify observer that an element has been added to the cache.
     * 
     * @param _key Key value of the element that has been added.  Provided in case the recipient is not able to identify
     * the element by it's data content.
     */
    public void elementAdded(TCKey _key);

    /**
     * Notify observer that an element has been removed from the cache.
     * 
     * @param _key Key value of the element that has been removed.  Provided in case the recipient is not able to identify
     * the element by it's data content.
     */
    public void elementRemoved(TCKey _key);
}
