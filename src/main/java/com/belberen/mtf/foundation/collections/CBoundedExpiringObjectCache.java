package com.belberen.mtf.foundation.collections;

import com.belberen.mtf.MtfInterruptedException;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XMissingObject;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.collections.MapIterator;
import org.apache.commons.collections.map.LRUMap;
import org.apache.log4j.Logger;

/**
 * A bounded cache of keyed objects.  Once the cache is full the least recently used element is
 * evicted, and elements that have not been accessed within their access timeout are removed
 * by a periodic expiry check.
 *
 * Thread Safety:
 *   This class is thread safe.  This is achieved using an internal lock that guards all access
 *   to the cached data.
 */
public class CBoundedExpiringObjectCache<TCKey,TCData> implements IBoundedExpiringObjectCache<TCKey,TCData> {

	/** The default maximum number of objects in the cache
	 */
	public static final int C_DEFAULT_CACHE_SIZE = 100;

	/** The default access-timeout for objects (in milliseconds)
	 */
	public static final long CMSECS_DEFAULT_ATO = 1800000L;

	/** The interval between cycles of the expiry checker (in milliseconds)
	 */
	public static final long CMSECS_DEFAULT_EXPIRY_INTERVAL = 300000L;

	/** 
	 * Construct a cache suitable for keeping objects for lookup purposes, such as mapping
	 * UUID's to objects.  This cache will always use a default-sized bounded map, with
	 * objects expiring after a default period of time.  This period of time should be
	 * sufficient for all long-term objects to be removed but for short-term recent objects
	 * to be kept.
	 *
	 */
	public CBoundedExpiringObjectCache() {
		// Defaults are 100 entries, an access timeout of 1800000 ms (30 minutes) and an expiry
		// check every 300000 ms (5 minutes).
		this(C_DEFAULT_CACHE_SIZE, CMSECS_DEFAULT_ATO,CMSECS_DEFAULT_EXPIRY_INTERVAL);
	} // CBoundedExpiringObjectCache


	/** 
	 * Construct a cache suitable for keeping objects for lookup purposes, such as mapping
	 * UUID's to objects.  The maximum size of the cache is controlled by yourself.
	 *
	 * @param _cMaximumObjectsInCache The maximum number of cached objects that may be in the cache
	 * at any one time.
	 * @param _cmsecsATO The amount of time in milliseconds that objects must be un-accessed in order
	 * for them to expire.  Is the key value of the amount of time an object may be kept in the
	 * cache.  (e.g. clients use the object repeatedly, and then it eventually ends up expiring
	 * because it has not been used for most of the default access timeout).
	 * @param _cmsecsExpiryInterval The interval between expiry checks occuring (in milliseconds).
	 */
	public CBoundedExpiringObjectCache(int _cMaximumObjectsInCache, long _cmsecsATO, long _cmsecsExpiryInterval) {
		log.trace("Preparing expiring object cache");
		// Once the map holds the given number of entries, putting a new key evicts the least
		// recently used entry.
		mapOfCachedData = new LRUMap(_cMaximumObjectsInCache);
		lckCacheMetadata = new ReentrantLock();
		cmsecsDefaultATO = _cmsecsATO;
		cmsecsExpiryInterval = _cmsecsExpiryInterval;
		// The expiry timer runs only when both values are above 0. Otherwise no entry ever expires
		// by time, whatever timeout it was put with.
		if (_cmsecsATO > 0) {
			if (_cmsecsExpiryInterval > 0) {
				log.trace("Scheduling expiry checks");
				// The timer thread is a daemon, so it does not keep the JVM alive.
				Timer timerExpiryChecks = new Timer(true);
				// The first check waits twice the interval and later checks follow at the
				// interval. With the defaults that is 600000 ms, then every 300000 ms.
				timerExpiryChecks.scheduleAtFixedRate(new CCachedObjectExpirer(),cmsecsExpiryInterval*2,cmsecsExpiryInterval);
			}
		}
	} // CBoundedExpiringObjectCache


	/** 
	 * Construct a cache suitable for keeping objects for lookup purposes, such as mapping
	 * UUID's to objects.  The maximum size of the cache is controlled by yourself.  Expiry
	 * checks occur at the default interval.
	 *
	 * @param _cMaximumObjectsInCache The maximum number of cached objects that may be in the cache
	 * at any one time.
	 * @param _cmsecsATO The amount of time in milliseconds that objects must be un-accessed in order
	 * for them to expire.  Is the key value of the amount of time an object may be kept in the
	 * cache.  (e.g. clients use the object repeatedly, and then it eventually ends up expiring
	 * because it has not been used for most of the default access timeout).
	 */
	public CBoundedExpiringObjectCache(int _cMaximumObjectsInCache, long _cmsecsATO) {
		this(_cMaximumObjectsInCache, _cmsecsATO, CMSECS_DEFAULT_EXPIRY_INTERVAL);
	} // CBoundedExpiringObjectCache


	/** Construct a cache suitable for keeping objects for lookup purposes, such as mapping
	 * UUID's to objects.  This cache will always expire objects after a period of time since
	 * their last access.  This period of time should be sufficient for all long-term objects
	 * to be removed but for short-term recent objects to be kept.
	 *
	 * @param _cMaximumObjectsInCache The maximum number of cached objects that may be in the cache
	 * at any one time.
	 */
	public CBoundedExpiringObjectCache(int _cMaximumObjectsInCache) {
		this(_cMaximumObjectsInCache, CMSECS_DEFAULT_ATO);
	} // CBoundedExpiringObjectCache


	/**
	 * Gets the default access timeout for the cache.  That is, the length of time that elements
	 * added using the simple {@link #put(Object, Object)} method will be kept for after their
	 * last access.
	 * 
	 * @return The default access timeout for the cache in milliseconds.  0 means that the default
	 * access timeout for elements is disabled.
	 */
	@Override
	public long getDefaultAccessTimeout(){
	    return cmsecsDefaultATO;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    public void clear() throws XFailedRequest {
		try {
			log.trace("Clearing object cache");
			lckCacheMetadata.lock();
			try {
				mapOfCachedData.clear();
			} finally {
				lckCacheMetadata.unlock();
			}
			log.trace("Object cache cleared");
		} catch(MtfInterruptedException e) {
		    // Rethrown as is, so an interruption is not wrapped into XFailedRequest. The other
		    // methods follow the same rule.
		    throw e;
		}catch (Exception ex) {
			throw new XFailedRequest(ex,"Failed to clear expiring object cache");
		}
	} // clear

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<TCKey,TCData> getAll() throws XFailedRequest {
		try {
			log.trace("Returning cache contents");
			lckCacheMetadata.lock();
			try {
				// The result is a copy taken under the lock. getData() refreshes each entry's
				// access time, so calling this method resets the expiry clock of every cached
				// entry.
				Map<TCKey,TCData> mapResult = SUtil.newMap();
				Iterator impe = mapOfCachedData.entrySet().iterator();
				while (impe.hasNext()) {
					Map.Entry mpe = (Map.Entry)impe.next();
					mapResult.put((TCKey)mpe.getKey(),((CExpirableCachedObject<TCData>)mpe.getValue()).getData());
				} // while
				return mapResult;
			} finally {
				lckCacheMetadata.unlock();
			}
		} catch(MtfInterruptedException e) {
            throw e;
        } catch (Exception ex) {
			throw new XFailedRequest(ex,"Failed to query all elements in cache");
		}
	} // getAll


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void put(TCKey _objKey, TCData _objData)
		throws XInvalidArg, XFailedRequest {
		// With a default timeout of 0, entries put here never expire by time and leave only by LRU
		// eviction, remove or clear.
		put(_objKey,_objData,cmsecsDefaultATO);
	} // put


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void put(TCKey _objKey, TCData _objData, long _cmsecsATO) 
		throws XInvalidArg, XFailedRequest {
		// Null keys are rejected before any locking. Null data is accepted, but get() then returns
		// null for it, just as it does for a miss.
		if (_objKey == null) {
			throw new XInvalidArg("Cached object key may not be null");
		}
		try {
			// Built outside the lock. Its access clock starts now, and putting an existing key
			// replaces the old entry along with its timeout.
			CExpirableCachedObject<TCData> ecobj = new CExpirableCachedObject<TCData>(_objData,_cmsecsATO);
			lckCacheMetadata.lock();
			try {
				mapOfCachedData.put(_objKey,ecobj);
			} finally {
				lckCacheMetadata.unlock();
			}
		} catch(MtfInterruptedException e) {
            throw e;
        } catch (Exception ex) {
			throw new XFailedRequest(ex,"Failed to add object to cache");
		}
	} // put


	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("unchecked")
	public TCData get(TCKey _objKey) 
		throws XFailedRequest, XInvalidArg {
		if (_objKey == null) {
			throw new XInvalidArg("Cached object key may not be null");
		}
		try {
			lckCacheMetadata.lock();
			try {
				// A hit marks the key as most recently used in the LRU map and refreshes the
				// entry's access time.
				CExpirableCachedObject<TCData> ecobj = (CExpirableCachedObject<TCData>)mapOfCachedData.get(_objKey);
				if (ecobj == null) {
					log.trace("Cache miss on element [" + _objKey.toString() + "]");
					return null;
				} else {
					return ecobj.getData();
				} // else
			} finally {
				lckCacheMetadata.unlock();
			}
		} catch(MtfInterruptedException e) {
            throw e;
        } catch (Exception ex) {
			throw new XFailedRequest(ex,"Failed to fetch object from cache");
		}
	} // get


	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("unchecked")
	public TCData get(TCKey _objKey, ICacheDataFactory<TCKey,TCData> _factData) 
		throws XFailedRequest, XInvalidArg {
		if (_objKey == null) {
			throw new XInvalidArg("Cached object key may not be null");
		}
		if (_factData == null) {
			throw new XInvalidArg("Cached data object factory may not be null");
		}
		try {
			lckCacheMetadata.lock();
			try {
				CExpirableCachedObject<TCData> ecobj = (CExpirableCachedObject<TCData>)mapOfCachedData.get(_objKey);
				if (ecobj == null) {
					log.trace("Creating missing element [" + _objKey.toString() + "] using factory");
					TCData objData = null;
					try {
						// The factory runs while the lock is held, so every other cache operation
						// waits until it returns. Any exception other than XMissingObject becomes
						// XFailedRequest, and nothing is cached.
						objData = _factData.createDataObject(_objKey);
					} catch (XMissingObject ex) {
						// No data exists for the key: nothing is cached and null is returned
						log.debug("Received MissingObject exception while retrieving data: returning null");
						return null;
					}
					// The lock has been held since the first lookup, so only this thread can have
					// added the key, by the factory calling back into this reentrant lock. In that
					// case the entry already stored wins and the factory's result is dropped.
					ecobj = (CExpirableCachedObject<TCData>)mapOfCachedData.get(_objKey);
					if (ecobj == null) {
						// Entries created by the factory always get the cache's default timeout.
						ecobj = new CExpirableCachedObject<TCData>(objData,cmsecsDefaultATO);
						mapOfCachedData.put(_objKey,ecobj);
					} else {
						log.trace("Overtaken during creation of element [" + _objKey.toString() + "] - fetching from object cache");
					} // else
				} else {
					log.trace("Fetching element [" + _objKey.toString() + "] from object cache");
				} // else
				return ecobj.getData();
			} finally {
				lckCacheMetadata.unlock();
			}
		} catch(MtfInterruptedException e) {
            throw e;
        } catch (Exception ex) {
			throw new XFailedRequest(ex,"Failed to fetch object from cache");
		}
	} // get


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void remove(TCKey _objKey) 
		throws XInvalidArg, XFailedRequest {
		if (_objKey == null) {
			throw new XInvalidArg("Cached object key may not be null");
		}
		try {
			lckCacheMetadata.lock();
			try {
				mapOfCachedData.remove(_objKey);
			} finally {
				lckCacheMetadata.unlock();
			}
		} catch(MtfInterruptedException e) {
            throw e;
        } catch (Exception ex) {
			throw new XFailedRequest(ex,"Failed to remove object from cache");		
		}
	} // remove


	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean containsKey(TCKey _objKey) 
		throws XFailedRequest, XInvalidArg {
		if (_objKey == null) {
			throw new XInvalidArg("Cached object key may not be null");
		}
		
		try {
			lckCacheMetadata.lock();
			try {
				return mapOfCachedData.containsKey(_objKey);
			} finally {
				lckCacheMetadata.unlock();
			}			
		} catch(MtfInterruptedException e) {
            throw e;
        } catch (Exception ex) {
			throw new XFailedRequest(ex,"Failed to check whether or not cache contains element with key");
		}
	} // containsKey


	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getMaximumSize() throws XFailedRequest {
		try {
			lckCacheMetadata.lock();
			try {
				return mapOfCachedData.maxSize();
			} finally {
				lckCacheMetadata.unlock();
			}
		} catch(MtfInterruptedException e) {
            throw e;
        } catch (Exception ex) {
			throw new XFailedRequest(ex,"Failed to determine maximum cache size");
		}
	} // getMaximumSize


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setMaximumSize(int _cMaximumObjectsInCache) throws XFailedRequest {
		try {
			
			// Sizes below 1 fall back to the default of 100.
			if (_cMaximumObjectsInCache < 1) {
				_cMaximumObjectsInCache = C_DEFAULT_CACHE_SIZE;
			}
			
			lckCacheMetadata.lock();
			try {
				// The map is replaced, not trimmed. If the old entries fit they are all copied;
				// otherwise all of them are dropped. For example, 50 entries resized to 40 leaves
				// an empty cache.
				LRUMap mapOfOldCachedData = mapOfCachedData;
				
				mapOfCachedData = new LRUMap(_cMaximumObjectsInCache);
				if (_cMaximumObjectsInCache >= mapOfOldCachedData.size()) {
					mapOfCachedData.putAll(mapOfOldCachedData);
				} else {
					log.warn("Object cache flushed due to resize");
				} // else
			} finally {
				lckCacheMetadata.unlock();
			}
		} catch(MtfInterruptedException e) {
			throw e;
		} catch (Exception ex) {
			throw new XFailedRequest(ex,"Failed to resize to a new maximum cache size");
		}
	} // setMaximumSize


	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSize() throws XFailedRequest {
		try {
			lckCacheMetadata.lock();
			try {
				return mapOfCachedData.size();
			} finally {
				lckCacheMetadata.unlock();
			}
		} catch(MtfInterruptedException e) {
            throw e;
        } catch (Exception ex) {
			throw new XFailedRequest(ex,"Failed to determine in-use cache size");
		}
	} // getSize



	private static final Logger log = Logger.getLogger(CBoundedExpiringObjectCache.class);


    /**
     * The actual cached data.  The LRUMap evicts the least recently used element once it is full.
     */
	@SuppressWarnings("unchecked")
	private LRUMap mapOfCachedData;

	/**
	 * Ensure exclusive access for the metadata.
	 */
	private Lock lckCacheMetadata;


	/**
	 * Default access-timeout for objects
	 */
	private long cmsecsDefaultATO;
	
	/**
	 * Interval between expiry checks
	 */
	private long cmsecsExpiryInterval;


	/**
	 * Simple POJO to encapsulate the notion of an expiring object.
	 */
	private static class CExpirableCachedObject<TCData> {

	    /**
	     * The cached data.
	     */
	    private TCData objData;

	    /**
	     * The last time the cached data was accessed.  Only maintained when the access-timeout
	     * is non-zero.  Volatile so that updates become visible to the expiry checker.
	     */
	    private volatile long cmsecsLastAccessTimestamp;
	    
	    /**
	     * Access-timeout for this object.  0 means no access timeout.  Should not be changed once set.
	     */
	    private long cmsecsAccessTimeout;

	    /**
	     * Create a new expirable object in the cache.
	     *
	     * @param _objData The data object to encapsulate.
	     * @param _cmsecsAccessTimeout The access-timeout for this object, 0 for none.
	     */
	    public CExpirableCachedObject(TCData _objData, long _cmsecsAccessTimeout) {
	        objData = _objData;
	        cmsecsAccessTimeout = _cmsecsAccessTimeout;
	        // The timestamp is only kept when a timeout applies; isExpired() never reads it
	        // otherwise.
	        if (cmsecsAccessTimeout != 0) {
	            cmsecsLastAccessTimestamp = System.currentTimeMillis();
	        }
	    } // CExpirableCachedObject



	    /**
	     * Get the contained data object.
	     *
	     * This also updates the last access timestamp on the data object.
	     *
	     * @return The data object for this cached object.
	     */
	    public TCData getData() {
	        if (cmsecsAccessTimeout != 0) {
	            // A lost update between racing readers only shifts expiry by a few milliseconds.
	            cmsecsLastAccessTimestamp = System.currentTimeMillis(); // Not overly worried about concurrency here
	        }
	        return objData;
	    } // getData

	    /**
	     * Determine if the object has expired given the current time and the last access timestamp against the access timeout.
	     * Behavior undefined if called if this is invoked in parallel with modification to the cached object.
	     *
	     * @return true if the object has expired, false otherwise.
	     * 
	     */
	    public boolean isExpired() {
	        if (cmsecsAccessTimeout == 0) {
	            return false;
	        }
	        // An entry expires once idle time reaches the timeout. With a 5000 ms timeout and a
	        // last access at t, it expires from t + 5000. A negative timeout counts as expired at
	        // the first check.
	        if (System.currentTimeMillis() - cmsecsLastAccessTimestamp >= cmsecsAccessTimeout) {
	            return true;
	        } // if
	        return false;
	    } // isExpired

	} // CExpirableCachedObject

	/**
	 * Task that "expires" elements in the cache.
	 */
	private class CCachedObjectExpirer extends TimerTask {

	    /**
	     * Go through the elements in the cache and remove those that have expired.
	     */
	    @Override
        @SuppressWarnings("unchecked")
	    public void run() {
	        try {
	            lckCacheMetadata.lock();
	            try {
	                // Removal goes through the iterator itself, so the map is changed during
	                // iteration without a ConcurrentModificationException. isExpired() reads the
	                // access time without refreshing it.
	                MapIterator imap = mapOfCachedData.mapIterator();
	                while (imap.hasNext()) {
	                    Object objKey = imap.next();
	                    CExpirableCachedObject ecobj = (CExpirableCachedObject)imap.getValue();
	                    if (ecobj.isExpired()) { // Safe during iteration
	                        log.trace("Cache element [" + objKey.toString() + "] expired");
	                        imap.remove(); // Safe during iteration
	                    } // if
	                } // while
	            } finally {
	                lckCacheMetadata.unlock();
	            } // finally
		} catch(MtfInterruptedException e) {
            throw e;
        } catch (Exception ex) {
			// Logged, not thrown: an exception escaping a TimerTask ends the Timer thread, and all
			// later expiry checks would stop.
			log.warn("Failed to perform expiry checks on cached objects",ex);
		}
	    } // run
	} // CCachedObjectExpirer

} // CBoundedExpiringObjectCache
