package com.belberen.mtf.foundation.sequences;

import com.belberen.mtf.exceptions.XFailedRequest;

/**
 * A provider of sequence numbers. The implementation will dish out sequence
 * numbers sequentially.
 */
public interface ISequenceNumberProvider
    {
    /**
     * Get the next sequence number
     * 
     * @return The next sequence number
     */
    public long fetch() throws XFailedRequest;
    }
