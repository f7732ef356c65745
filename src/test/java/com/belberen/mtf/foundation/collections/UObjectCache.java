package com.belberen.mtf.foundation.collections;

import junit.framework.TestCase;

import org.apache.log4j.BasicConfigurator;

/**
 * Unit test for various cache classes.
 * 
 */

public class UObjectCache  extends TestCase {

	static {
		// Sends the cache's trace logging to the console.
		BasicConfigurator.configure();
	}
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Six entries, 5000 ms timeout, checks every 2000 ms, the first 4000 ms after
		// construction. Entries put at 0 ms are removed by the 6000 ms check, and those put at
		// 3000 ms by the 8000 ms check.
		objcacheBE = new CBoundedExpiringObjectCache<Object,Object>(6,5000,2000);
	} // setUp

	

	public void testBoundedExpiringObjectCache() throws Exception {
		objcacheBE.put("One","ONE");
		objcacheBE.put("Two","TWO");
		objcacheBE.put("Three","THREE");
		Thread.sleep(3000); // Give the first three a chance to age before we add the next three
		objcacheBE.put("Four","FOUR");
		objcacheBE.put("Five","FIVE");
		objcacheBE.put("Six","SIX");
		Thread.sleep(4000);  // Give the first three a chance to expire
		assertTrue("Checking that first three have expired",objcacheBE.getSize()==3);
		Thread.sleep(6000);  // Give the cache a chance to expire all of the objects.
		assertTrue("Checking that all objects have expired",objcacheBE.getSize()==0);

		// Recheck the maximum limit
		objcacheBE.put("One","ONE");
		objcacheBE.put("Two","TWO");
		objcacheBE.put("Three","THREE");
		objcacheBE.put("Four","FOUR");
		objcacheBE.put("Five","FIVE");
		objcacheBE.put("Six","SIX");
		// From the seventh put on, each new key evicts the least recently used one, so the size
		// stays at 6.
		objcacheBE.put("Seven","SEVEN");
		objcacheBE.put("Eight","EIGHT");
		objcacheBE.put("Nine","NINE");
		objcacheBE.put("Ten","TEN");		
		assertTrue("Checking that only 6 objects were added",objcacheBE.getSize()==6);
	} // testBoundedExpiringObjectCache


	@Override
	protected void tearDown() throws Exception {
		objcacheBE.clear();
		objcacheBE = null;
		super.tearDown();
	} // tearDown
	

	// Internal state

	// Dynamic internals
	private IBoundedExpiringObjectCache objcacheBE;


} // UObjectCache
