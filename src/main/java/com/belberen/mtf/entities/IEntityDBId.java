package com.belberen.mtf.entities;

import com.belberen.mtf.exceptions.XInvalidArg;

import java.io.Serializable;

/**
 * The interface for specifying any mandatory capabilities
 * for a root class.
 * 
 *
 */
public interface IEntityDBId  extends Serializable,Comparable  {
    
    /*
     * String Properties
     */
    public static final String PROPERTY_NAME = "name";
    
	/**
	 * PROPERTY_NAME and PROPERTY_VERSION equal the bean property names taken from getName and
	 * getVersion. Renaming a getter means changing its constant too.
	 */
	public static final String PROPERTY_VERSION = "version";
    
    /**
     * @return the unique name of this entity
     */
    String getName();

    /**
     * @param name the unique name of this entity
     */
    void setName(final String name) throws XInvalidArg;
    
    /**
     * @return the version of the entity
     */
    long getVersion();
}
