package com.belberen.mtf.foundation.sequences;

import com.belberen.mtf.exceptions.XFailedRequest;

/**
 * A provider of blocks of sequence numbers. The implementation must provide 
 * an operation that can be used to dispense blocks of sequential numbers. 
 */
public interface ISequenceNumberBlockProvider
    {
    /**
     * Fetch a new block of sequential sequence numbers of the pre-configured 
     * size of the implementation.
     * 
     * @return The next block of sequential numbers
     */
    public long[] fetchBlock() throws XFailedRequest;    
    }
