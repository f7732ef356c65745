package com.belberen.mtf.foundation;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XInvalidRequest;

/**
 * An active object is any object representing one or more key IO functions for the framework.
 * 
 */
public interface IActiveObject {

    /**
     * Start the object.  This may include instantiating any threads or other objects necessary in order
     * to perform whatever functions it has been designed to perform.
     * 
     * @throws XFailedRequest Object failed to do whatever was required within a reasonable time.
     * @throws XInvalidRequest if object was not correctly initialized before this call was requested.
     * 
     * @see IAdvancedActiveObject#isStarted()
     */
    public void startup() throws XFailedRequest, XInvalidRequest;

    /**
     * Shutdown the object.  The object cannot be used again in any useful way.
     * 
     * @throws XFailedRequest if the object failed to shutdown properly or if the object was not already started.
     * 
     * @see #startup
     */
    public void shutdown() throws XFailedRequest, XInvalidRequest;

}
