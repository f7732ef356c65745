package com.belberen.mtf.foundation.sequences;

import junit.framework.TestCase;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Unit test for {@link ISequenceNumberProvider} for use with an in-memory 
 * {@link ISequenceNumberBlockProvider}.
 */
public class USequenceNumberProviderInMemoryTest extends TestCase
    {
    /**
     * Sends log4j output to the console at TRACE, so block fetches and the rollover warning show
     * up while the test runs.
     */
    static
	{
	BasicConfigurator.configure();
   	Logger.getRootLogger().setLevel(Level.TRACE);
	}

    /**
     * Create an instance of <code>USequenceNumberProviderInMemoryTest</code>
     * 
     * @param _strTestCaseName The name of the test case
     */
    public USequenceNumberProviderInMemoryTest(String _strTestCaseName)
        {
        super(_strTestCaseName);
        }
    
    /**
     * Test that sequence numbers are issued in order and roll over
     * 
     * @throws Exception
     */    
    public void testSequenceNumbersInMemory() throws Exception
        {
        // Size 3 with maximum 10 gives blocks starting at 0, 3 and 6. At offset 9 only 10 - 9 = 1
        // number is left, which is fewer than 3, so the next block restarts at 0.
        ISequenceNumberProvider seqnumprovInMemory =
            new CSequenceNumberProvider(
                new CInMemorySequenceNumberBlockProvider(3, 10));

        // Should get 0, 1, 2, 3, 4, 5, 6, 7, 8, 0, 1 ...
        
        assertEquals(
            seqnumprovInMemory.fetch(), 0);
        assertEquals(
            seqnumprovInMemory.fetch(), 1);
        assertEquals(
            seqnumprovInMemory.fetch(), 2);
        assertEquals(
            seqnumprovInMemory.fetch(), 3);
        assertEquals(
            seqnumprovInMemory.fetch(), 4);
        assertEquals(
            seqnumprovInMemory.fetch(), 5);
        assertEquals(
            seqnumprovInMemory.fetch(), 6);
        assertEquals(
            seqnumprovInMemory.fetch(), 7);
        assertEquals(
            seqnumprovInMemory.fetch(), 8);
        // This tenth fetch is the one that triggers the rollover.
        assertEquals(
            seqnumprovInMemory.fetch(), 0);
        assertEquals(
            seqnumprovInMemory.fetch(), 1);
        }
    }
