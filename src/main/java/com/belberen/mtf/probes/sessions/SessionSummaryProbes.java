/*
 * Registers gauges for session counts (active, idle and total) and for the active and idle device
 * lists. Every gauge read asks CTerminalExecutive for fresh session information with the same
 * threshold. Each gauge therefore works from its own snapshot, and values from different gauges
 * may not line up with each other. removeProbes asks the factory to drop probes matching the group
 * name and SESSION_PROBE_TYPE.
 */
package com.belberen.mtf.probes.sessions;

import com.belberen.mad.annotations.ProbeGroup;
import com.belberen.mad.annotations.ProbeType;
import com.belberen.mad.client.MadGauge;
import com.belberen.mad.client.MadUtil;
import com.belberen.mad.probes.InitializedProbe;
import com.belberen.mtf.terminal.executive.CTerminalExecutive;

/**
 * Probes that provide generic information on the number and count of active sessions.
 *
 */
@ProbeGroup("com.belberen.mtf")
@ProbeType(SessionSummaryProbes.SESSION_PROBE_TYPE)
public class SessionSummaryProbes extends InitializedProbe 
{
	public static final String SESSION_PROBE_TYPE = "Sessions-Summary";
	public static final String ACTIVE_DEVICES = "active-devices";
	public static final String IDLE_DEVICES = "idle-devices";

	public static final String SESSION_TOTAL_COUNT = "total-session-count";
	public static final String ACTIVE_SESSION_COUNT = "active-session-count";
	public static final String IDLE_SESSION_COUNT = "idle-session-count";

	public static final String NAME_MOCA_ALIVE = "moca-connection-alive";

	/**
	 * Passed unchanged to getSessionInformation on every read. Its meaning is defined by that
	 * method.
	 */
	private static final int READ_THRESHOLD = 5 * 1000;
	
	@Override
	public void initialize()
	{
	    // The executive instance is captured once, and every gauge keeps using this reference
	    // after initialize returns.
	    final CTerminalExecutive exec = CTerminalExecutive.getInstance();
	    
	    getFactory().newGauge(getMadName(ACTIVE_SESSION_COUNT), new MadGauge<Integer>()
	    {
	        @Override
	        public Integer getValue()
	        {
	            return exec.
	                getSessionInformation(READ_THRESHOLD).
	                    getActiveCount();
	        }  
	    });
		
	    getFactory().newGauge(getMadName(IDLE_SESSION_COUNT), new MadGauge<Integer>()
        {
            @Override
            public Integer getValue()
            {
                return exec.
                    getSessionInformation(READ_THRESHOLD).
                        getIdleCount();
            }
        });
	    
	    getFactory().newGauge(getMadName(SESSION_TOTAL_COUNT), new MadGauge<Integer>()
        {
            @Override
            public Integer getValue()
            {
                // The total comes from one snapshot, where it is that snapshot's active count plus
                // its idle count.
                return exec.
                    getSessionInformation(READ_THRESHOLD).
                        getTotalCount();
            }
        });
	    
	    // SessionInformation returns an empty array rather than null when its device list is
	    // missing, so these gauges always have an array to report.
	    getFactory().newGauge(getMadName(ACTIVE_DEVICES), new MadGauge<String[]>()
        {
            @Override
            public String[] getValue()
            {
                return exec.
                    getSessionInformation(READ_THRESHOLD).
                        getActiveDevices();
            }
        });
        
        getFactory().newGauge(getMadName(IDLE_DEVICES), new MadGauge<String[]>()
        {
            @Override
            public String[] getValue()
            {
                return exec.
                    getSessionInformation(READ_THRESHOLD).
                        getIdleDevices();
            }
        });
	}
	
	@Override
	public void removeProbes() {
	    // The filter is built from the literal group string rather than the class annotation, so
	    // the two must stay in step for removal to match.
	    getFactory().removeProbes(MadUtil.filter("com.belberen.mtf", SESSION_PROBE_TYPE));
	}
}
