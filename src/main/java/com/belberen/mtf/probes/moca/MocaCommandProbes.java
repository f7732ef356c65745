/*
 * Gives other code one shared timer for MOCA command executions and one histogram for result-set
 * sizes, reached through static getters. Both fields start out as MadStubs objects. initialize
 * then replaces them with named factory probes, so a caller that fetches them before initialize
 * gets the stubs.
 */
package com.belberen.mtf.probes.moca;

import com.belberen.mad.annotations.ProbeGroup;
import com.belberen.mad.annotations.ProbeScope;
import com.belberen.mad.annotations.ProbeType;
import com.belberen.mad.client.MadHistogramWithContext;
import com.belberen.mad.client.MadStubs;
import com.belberen.mad.client.MadTimerWithContext;
import com.belberen.mad.probes.InitializedProbe;

@ProbeGroup("com.belberen.mtf")
@ProbeType("MOCA")
@ProbeScope(MocaCommandProbes.EXECUTIONS_SCOPE)
public class MocaCommandProbes extends InitializedProbe 
{
    public static final String EXECUTIONS_SCOPE = "Executions";
	public static final String ALL_EXECUTIONS = "all-executions-timer";
	public static final String RESULT_SIZES_NAME = "result-set-sizes";


    /**
     * Returns whatever _timer holds at the moment of the call, so a caller that caches the result
     * before initialize keeps the stub.
     */
    public static MadTimerWithContext getTimer()
    {
        return _timer;
    }
    
    public static MadHistogramWithContext getResultHistogram()
    {
        return _resultSizes;
    }
    
    @Override
    public void initialize()
    {
        // Names come from getMadName with the constants above, so renaming a constant renames the
        // published probe.
        _timer = getFactory().newTimerWithContext(getMadName(ALL_EXECUTIONS));
        _resultSizes = getFactory().newHistogramWithContext(getMadName(RESULT_SIZES_NAME));
    }

    private static MadTimerWithContext _timer = MadStubs.timerWithContext();
    private static MadHistogramWithContext _resultSizes = MadStubs.histogramWithContext();
}
