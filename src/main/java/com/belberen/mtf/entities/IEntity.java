package com.belberen.mtf.entities;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XInvalidArg;

/**
 * The interface for specifying any mandatory capabilities
 * for specialized abstract and concrete classes.
 * 
 *
 */
public interface IEntity extends IEntityDBId {
    /*
     * String properties
     */
    public static final String PROPERTY_NOTES = "notes";
        
    /**
     * @return the extended notes on this entity
     */
    String getNotes();
    
    /**
     * @param notes the extended notes of this entity
     */
    void setNotes(final String notes) throws XInvalidArg;
    
    /**
     * Called just prior to performing a create or update operation
     */
    void validate() throws XFailedRequest;
}
