/*
 * Times network name lookups through one shared static timer. A caller gets a running context from
 * startTime and stops it when the lookup ends. The field begins as a MadStubs timer, and
 * initialize swaps in a factory timer that records durations in milliseconds and rates per hour.
 */
package com.belberen.mtf.probes.server;

import com.belberen.mad.annotations.ProbeGroup;
import com.belberen.mad.annotations.ProbeName;
import com.belberen.mad.annotations.ProbeScope;
import com.belberen.mad.annotations.ProbeType;
import com.belberen.mad.client.Configurations;
import com.belberen.mad.client.MadStubs;
import com.belberen.mad.client.MadTimer;
import com.belberen.mad.client.MadTimerContext;
import com.belberen.mad.probes.InitializedProbe;

import java.util.concurrent.TimeUnit;

/**
 * Time the network information access.
 */
@ProbeGroup("com.belberen.mtf")
@ProbeType("General-Performance")
@ProbeScope("DNS-Resolution")
@ProbeName("timer")
public class NetworkResolutionTime  extends InitializedProbe
{
    /**
     * Contexts handed out before initialize come from the stub timer, not the registered one.
     */
    public static MadTimerContext startTime()
    {
        return _timer.time();
    }

    @Override
    public void initialize()
    {
        _timer = (MadTimer) getFactory().newProbe(Configurations.forTimer()
                .duration(TimeUnit.MILLISECONDS)
                .rate(TimeUnit.HOURS)
                .create(getMadName()));
    }
    private static MadTimer _timer = MadStubs.timer();
}
