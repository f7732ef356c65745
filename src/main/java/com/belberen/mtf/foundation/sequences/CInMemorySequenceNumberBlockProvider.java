package com.belberen.mtf.foundation.sequences;

import com.belberen.mtf.MtfInterruptedException;
import com.belberen.mtf.exceptions.XFailedRequest;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * A sequence number block provider that generates blocks of sequential 
 * numbers, managing the generation process in memory. Blocks will be issued 
 * in increasing order sequentially starting from 0 up to a configurable 
 * maximum then rolling over to start again at 0.
 */
public class CInMemorySequenceNumberBlockProvider 
    implements ISequenceNumberBlockProvider
    {      
    /**
     * This lock guards offNextBlockSequence; the block contents are filled in after it is
     * released.
     */
    private final Lock lckBlockGeneration;
    
    /**
     * Size of block managed by this block allocator
     */
    private final int clBlockSize;
    
    /**
     * The maximum number that should be issued before rolling back to 0.
     */
    private final long lMaxSequenceNumber;
    
    /**
     * The offset of the next block of sequence numbers
     */
    private long offNextBlockSequence;    
    
    private static final int CL_DEFAULT_BLOCKSIZE = 100;
    
    /**
     * Create an instance of <code>CInMemorySequenceNumberBlockProvider</code>
     */        
    public CInMemorySequenceNumberBlockProvider()
        {
        // With Long.MAX_VALUE as the maximum, rollover is practically never reached.
        this(CL_DEFAULT_BLOCKSIZE, Long.MAX_VALUE);
        }

    /**
     * Create an instance of <code>CInMemorySequenceNumberBlockProvider</code>
     *      
     * @param _clBlockSize Size of blocks issued by this block provider
     */        
    public CInMemorySequenceNumberBlockProvider(int _clBlockSize)
        {
        this(_clBlockSize, Long.MAX_VALUE);
        }

    /**
     * Create an instance of <code>CInMemorySequenceNumberBlockProvider</code>
     *      
     * @param _clBlockSize Size of blocks issued by this block provider
     * @param _lMaxSequenceNumber The maximum number that should be issued
     *  before rolling back to 0.
     */        
    public CInMemorySequenceNumberBlockProvider(int _clBlockSize, 
        long _lMaxSequenceNumber)
        {
        lMaxSequenceNumber = _lMaxSequenceNumber;
        // A size below 1 falls back to the default, so a block is never empty.
        clBlockSize = 
            (_clBlockSize < 1) ? CL_DEFAULT_BLOCKSIZE : _clBlockSize;
        offNextBlockSequence = 0;
        
        lckBlockGeneration = new ReentrantLock();
        }
    
    /* (non-Javadoc)
     * @see 
     * com.belberen.mtf.foundation.sequences.ISequenceNumberBlockProvider#
     * fetchBlock()
     */
    public long[] fetchBlock() throws XFailedRequest
        {
        try
            {
            long offBlockSequence = 0; 
            
            lckBlockGeneration.lock();
            try
                {            
                // Written as a subtraction so it cannot overflow when the maximum is
                // Long.MAX_VALUE. The check rolls over whenever fewer than clBlockSize numbers
                // remain up to and including the maximum. With size 3 and maximum 10, blocks start
                // at 0, 3 and 6, and then 10 - 9 = 1 < 2 rolls back to 0, so 9 and 10 are never issued.
                if ((lMaxSequenceNumber - offNextBlockSequence) < clBlockSize - 1)
                    {
                    // We've hit the max, so roll back to 0
                    log.warn("Sequence number block rollover occurred at [" + 
                             offNextBlockSequence + "]");
                    offBlockSequence = 0;                    
                    }
                else
                    {
                    // Mark the beginning of the block to return...
                    offBlockSequence = offNextBlockSequence;
                    }
                
                // Calculate the next block offset
                offNextBlockSequence = offBlockSequence + clBlockSize;
                }
            finally
                {
                // Only the start offset has to be reserved under the lock; each caller then fills
                // its own range with no shared state.
                lckBlockGeneration.unlock();
                }
            
            log.trace("Generating [" + clBlockSize + "] sequence numbers...");
                        
            // Populate the block with a series of sequential numbers...
            long[] alGeneratedBlock = new long[clBlockSize];            
            for (int iSequence = 0; iSequence < alGeneratedBlock.length;
                iSequence++)
                {
                // This increments the local start offset, not offNextBlockSequence.
                alGeneratedBlock[iSequence] = offBlockSequence++;
                }
                                        
            return alGeneratedBlock;
            }
        catch (MtfInterruptedException e)
            {
            // very specific type of exception, that can be thrown by MTF task
            // when thread was interrupted, need to send it further
            throw e;
            }
        catch (Exception ex)
            {
            // Any other failure, including a runtime exception, is logged and reported to the
            // caller as XFailedRequest.
            log.error("Failed to fetch sequence number block", ex);
            
            throw new XFailedRequest(
                ex, 
                "Failed to fetch sequence number block");
            }
        }
    
    /**
     * The logger
     */
    private static final Logger log = 
        Logger.getLogger(CInMemorySequenceNumberBlockProvider.class);
    }
