package com.belberen.mtf.foundation.sequences;

import com.belberen.mtf.MtfInterruptedException;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XInvalidArg;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * A sequence number provider that dispenses sequence numbers from blocks
 * obtained from an {@link ISequenceNumberBlockProvider}, fetching a new
 * block whenever the current one is exhausted.
 */
public class CSequenceNumberProvider implements ISequenceNumberProvider
    {
    /**
     * The index of the next available sequence number in
     * the array
     */
    private int iSequenceNumber;
    
    /**
     * Current block of sequence numbers
     */
    private long[] alSequenceNumbers;    
    
    /**
     * Lock to ensure that only one thread is fetching a block at a time
     * to ensure that no numbers are duplicated
     */
    private Lock lckBlock;
    
    /**
     * The block provider used to generate sequential sequence number blocks
     */
    private ISequenceNumberBlockProvider seqnumblkprov;
    
    /**
     * Create an instance of <code>CSequenceNumberProvider</code>
     * 
     * @param _seqnumblkprov The sequence number block provider used to
     * fetch blocks of sequence numbers
     */
    public CSequenceNumberProvider(ISequenceNumberBlockProvider _seqnumblkprov)
        throws XInvalidArg
        {
        if (_seqnumblkprov == null)
            {
            throw new XInvalidArg("Sequence number block provider may not " + 
                "be null");
            }
            
        seqnumblkprov = _seqnumblkprov;
        
        lckBlock = new ReentrantLock();
        
        // There should be no current sequence
        iSequenceNumber = 0;
        alSequenceNumbers = null;        
        }
                
    /* (non-Javadoc)
     * @see 
     * com.belberen.mtf.foundation.sequences.ISequenceNumberProvider#
     * fetch()
     */
    public long fetch() throws XFailedRequest
        {
        // The -1 is never returned: a number is either assigned below or an exception is thrown.
        long lSequence = -1;
        
        try
            {                                  
            // The lock is taken outside the inner try, so unlock runs only after a successful
            // lock.
            lckBlock.lock();
            
            try
                {
                // A null array means no block is held yet or the last one was used up. The block
                // is fetched while the lock is held, so two threads cannot both fetch and both
                // hand out numbers from one block.
                if (alSequenceNumbers == null)
                    {
                    log.trace("Fetching next sequence number block");
                    
                    // We've exhausted all current sequence numbers, so
                    // fetch a new block...
                    alSequenceNumbers = seqnumblkprov.fetchBlock();
                    // A zero-length block would make the following index fail, and that failure
                    // surfaces as XFailedRequest.
                    iSequenceNumber = 0;                    
                    }
                
                // Get the current sequence number and bump it (plus return it)
                lSequence = alSequenceNumbers[iSequenceNumber++];
                                        
                log.trace("Fetched sequence number [" + lSequence + "]");
                
                // The exhausted block is dropped right after its last number, so the next call
                // always starts a fresh block.
                if (iSequenceNumber == alSequenceNumbers.length)
                    {
                    log.trace("Exhausted current sequence number block");
                    
                    // Null the array so we can generate another one
                    alSequenceNumbers = null;                        
                    }                    
                }
            finally
                {
                lckBlock.unlock();
                } 
            }
        catch (MtfInterruptedException e)
            {
            // very specific type of exception, that can be thrown by MTF task
            // when thread was interrupted, need to send it further
            throw e;
            }
        catch (Exception ex)
            {
            // Any failure, including one from the block provider, is logged and rethrown as
            // XFailedRequest.
            log.error("Failed to fetch sequence number", ex);
            
            throw new XFailedRequest(
                ex, 
                "Failed to fetch sequence number");
            }

        return lSequence;
        }

    /**
     * The logger
     */
    private static final Logger log = 
        Logger.getLogger(CSequenceNumberProvider.class);
    }
