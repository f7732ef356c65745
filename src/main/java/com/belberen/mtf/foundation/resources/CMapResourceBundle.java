package com.belberen.mtf.foundation.resources;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.collections.IteratorUtils;

/**
 * A resource bundle implementation that wraps a map that associates string-
 * valued resource keys to resource values. Since it extends
 * {@link ResourceBundle} the instance can be used anywhere a
 * {@link ResourceBundle} is expected.
 */
public class CMapResourceBundle extends ResourceBundle implements Serializable
    {  
    /**
     * A read/write lock governing access to the resources map
     */
    private transient ReadWriteLock rwlckResourceMap;
    
    /**
     * The map of resource keys to resource values
     */
    private Map<String, Object> mapResources;

    /**
     * Locale used to override default
     */
    private Locale locOverride = null;
    
    /**
     * The serial version UID
     */
    private static final long serialVersionUID = 4663206863432355407L;
    
    /**
     * Create an instance of <code>CMapResourceBundle</code>
     */
    public CMapResourceBundle()
        {
        // The lock is transient and not restored by serialization, so both this constructor and
        // readObject create it through initLock.
        initLock();
        mapResources = new HashMap< String, Object >();
        }
    
    /**
     * Add a resource to this resource bundle.
     *
     * @param _strKey     The resource key
     * @param _objResource The resource value
     */
    public void addResource(String _strKey, Object _objResource)
        {
    	// HashMap is not thread-safe, so writes take the exclusive lock while lookups and key
    	// listings share the read lock.
    	rwlckResourceMap.writeLock().lock();
        try
            {
            mapResources.put(_strKey, _objResource);
            }
        finally 
            {
        	rwlckResourceMap.writeLock().unlock();
            }
        }

    /* (non-Javadoc)
     * @see java.util.ResourceBundle#getKeys()
     */
    @Override
    @SuppressWarnings("unchecked")
    public Enumeration<String> getKeys()
        {
        List<String> vec;
        
        rwlckResourceMap.readLock().lock();
        try
            {
            // The keys are copied under the read lock, so the returned enumeration walks a
            // snapshot and a later addResource cannot disturb it.
            vec = new ArrayList<String>( mapResources.keySet() );
            }
        finally 
        	{
        	rwlckResourceMap.readLock().unlock();	
        	}

        return IteratorUtils.asEnumeration(vec.iterator());
        }

    /* (non-Javadoc)
     * @see java.util.ResourceBundle#handleGetObject(java.lang.String)
     */
    @Override
    protected Object handleGetObject(String _strKey)
        {
    	rwlckResourceMap.readLock().lock();
        try
            {
            // A null result tells ResourceBundle the key is absent here, so it searches the parent
            // chain; a key stored with a null value therefore looks the same as a missing one.
            return mapResources.get(_strKey);
            } 
        finally
        	{
            rwlckResourceMap.readLock().unlock();	
        	}
        }
    
    private void readObject(ObjectInputStream _ois) 
        throws IOException, ClassNotFoundException
        {
        // The lock is transient, so it must be recreated on deserialization
        initLock();
        _ois.defaultReadObject();
        }
    
    private void initLock() 
        {
        rwlckResourceMap = new ReentrantReadWriteLock();
        }
    
    /**
     * Sets the locale for this resource bundle.
     * @param _locOverride - what the resource bundle should reply to when
     * getLocale is called; if null the default locale is used
     */
    public void setLocale(final Locale _locOverride)
        {
        // Passing null clears the override.
        locOverride = _locOverride;
        }
    
    /* (non-Javadoc)
     * @see java.util.ResourceBundle#getLocale()
     */
    @Override
    public Locale getLocale()
        {
        // With no override, the locale reported is whatever ResourceBundle itself holds.
        if(locOverride == null)
            {
            return super.getLocale();
            }
        else
            {
            return locOverride;
            }
        }
    }
