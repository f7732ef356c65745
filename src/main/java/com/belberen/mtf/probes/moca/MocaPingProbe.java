/*
 * Checks MOCA availability by running 'noop' on the daemon connection and timing each call. The
 * static block runs once at class load: it registers a Boolean gauge over the shared mocaAlive
 * flag and builds the noop timer. execute runs on each poll and updates the flag. It sends a
 * notification only when the state flips, so an outage produces one error message and one recovery
 * message however many polls it spans.
 */
package com.belberen.mtf.probes.moca;

import com.belberen.mad.annotations.PollingInterval;
import com.belberen.mad.annotations.ProbeGroup;
import com.belberen.mad.annotations.ProbeName;
import com.belberen.mad.annotations.ProbeScope;
import com.belberen.mad.annotations.ProbeType;
import com.belberen.mad.client.Configurations;
import com.belberen.mad.client.MadGauge;
import com.belberen.mad.client.MadTimer;
import com.belberen.mad.client.MadTimerContext;
import com.belberen.mad.probes.PollingProbe;
import com.belberen.moca.MocaException;
import com.belberen.moca.client.MocaConnection;
import com.belberen.mtf.terminal.executive.CTerminalExecutive;

import java.util.concurrent.TimeUnit;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Test to see whether we have a MOCA availability issue -- this uses
 * a polling Mad Probe that executes the 'noop' command on the daemon
 * MOCA connection.
 * </br>
 * </br>
 * This probe also tracks the performance of the 'noop' command.
 */
@ProbeGroup("com.belberen.mtf")
@ProbeType("MOCA")
@ProbeScope("Availability")
@ProbeName("MocaPingProbe")
@PollingInterval(60)
public class MocaPingProbe extends PollingProbe
{
    public static final String AVAILABILITY_SCOPE = "Availability";
    public static final String MOCA_ALIVE_PROBE = "moca-alive";
    public static final String NOOP_PERF = "noop-performance";
    public static final String MOCA_AVAILABILITY = "mtf.moca-availability";
    
    /**
     * Written only by execute and the static block, and read by the gauge on each sample.
     */
    private static boolean mocaAlive;
    private static final MadTimer NOOP_TIMER;
    
    static
    {
        getFactory().newGauge(getMadName(MocaPingProbe.class, MOCA_ALIVE_PROBE), new MadGauge<Boolean>()
        {
            @Override
            public Boolean getValue()
            {
                return mocaAlive;
            }
        });
        
        NOOP_TIMER = (MadTimer) getFactory().newProbe(Configurations.forTimer()
                .duration(TimeUnit.MILLISECONDS)
                .rate(TimeUnit.HOURS)
                .create(getMadName(MocaPingProbe.class,NOOP_PERF)));
        // Starting at true means the first successful poll sends no "reachable again" message,
        // while the first failure does send the error.
        mocaAlive = true;
    }
    

    @Override
    public void execute(JobExecutionContext arg0) throws JobExecutionException
    {
        MocaConnection conn = CTerminalExecutive.getInstance().getDaemonMocaConnection();
        
        // An early return leaves mocaAlive unchanged, so polls made before the daemon connection
        // exists never report an outage.
        if (conn == null)
        {
            // Don't bother unless the daemon connection has been set up.
            return;
        }
        
        try
        {
            // stop is reached only when executeCommand returns normally, so the timer measures
            // successful noop calls.
            MadTimerContext tCtx = NOOP_TIMER.time();
            conn.executeCommand("noop");
            tCtx.stop();
            
            // A notification goes out only on the transition from down to up. Repeated successes
            // stay silent.
            if (!mocaAlive)
            {
                getFactory().sendNotification(MOCA_AVAILABILITY, "MOCA is now reachable again");
            }
            
            mocaAlive = true;
        }
        catch (MocaException e)
        {
            // Only the first failure after an up state notifies. A non-MocaException is not caught
            // here and leaves the flag as it was.
            if (mocaAlive)
            {
                getFactory().sendNotification(MOCA_AVAILABILITY, "ERROR - MOCA cannot be reached!");
            }
            mocaAlive = false;
        }
    }

}
