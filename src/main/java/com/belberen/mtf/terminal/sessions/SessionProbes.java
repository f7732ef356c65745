/*
 * Publishes live monitoring gauges for one terminal session. Each gauge reads its value on demand
 * from the session, its display, its connection or its threads. registerProbes builds an instance
 * whose constructor creates every gauge, then registers the session's operations. Each gauge is
 * named from the workstation device code plus one of the key constants. unregisterProbes removes
 * the probes that match the group, the Sessions probe type and that device code, then unregisters
 * the operations, so both calls must see the same device code. The two elapsed-time gauges get
 * their values by reading the matching timestamp gauges.
 */
package com.belberen.mtf.terminal.sessions;

import com.belberen.mad.annotations.ProbeGroup;
import com.belberen.mad.annotations.ProbeType;
import com.belberen.mad.client.MadFactory;
import com.belberen.mad.client.MadGauge;
import com.belberen.mad.client.MadName;
import com.belberen.mad.client.MadUtil;
import com.belberen.mad.probes.Probe;
import com.belberen.mad.probes.pollers.ThreadPollingProbe;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.terminal.connection.CMtfTerminalConnection;
import com.belberen.mtf.terminal.util.CTerminalInputReader;

import groovy.time.TimeCategory;

import java.util.Date;
import java.util.List;
import java.util.Map;

@ProbeGroup("com.belberen.mtf")
@ProbeType(SessionProbes.PROBE_TYPE_SESSIONS)
public final class SessionProbes extends Probe
{
    public static final String PROBE_TYPE_SESSIONS = "Sessions";
    
    /**
     * Metric keys appended to the device code to name each gauge; renaming one changes the
     * published metric name that readers of these gauges look up.
     */
    public static final String CONNECTION_ALIVE = "connection-active";
    public static final String CONNECTION_ADDRESS = "connection-address";
    public static final String CURRENT_FORM = "current-form";
    public static final String PREVIOUS_FORM = "previous-form";
    public static final String FORM_STACK = "form-stack";
    public static final String LAST_INTERACTION_TIME = "last-interaction-time";
    public static final String LAST_INTERACTION_TIME_ELASPED = "last-interaction-time-elapsed";
    public static final String TERMINAL_ID = "terminal-id";
    public static final String USER_ID = "user-id";
    public static final String OPERATIONS = "operations";
    public static final String GLOBAL_MAP = "global-map";
    public static final String MESSAGE_QUEUE_SIZE = "message-queue-size";
    public static final String CPU_SESSION_THREAD = "cpu-percentage-session-thread";
    public static final String CPU_INPUT_READER_THREAD = "cpu-percentage-input-reader-thread";
    public static final String LAST_COMMAND_EXECUTION = "last-command-execution";
    public static final String LAST_COMMAND_EXECUTION_TIME = "last-command-execution-time";
    public static final String LAST_COMMAND_EXECUTION_TIME_ELAPSED = "last-command-execution-time-elapsed";
    
    /**
     * The constructor does all of the registration, so the new instance does not need to be kept.
     */
    public static void registerProbes(CTerminalSession session)
    {
        new SessionProbes(session);
    }
    
    public static void unregisterProbes(CTerminalSession session)
    {
        // The literal group matches @ProbeGroup on this class, and the device code limits removal
        // to this session's workstation, so gauges registered for other sessions stay in place.
        SessionProbes.getFactory().removeProbes(MadUtil.filter("com.belberen.mtf",
                PROBE_TYPE_SESSIONS,
                session.getWorkstation().getDeviceCode()));
        
        SessionOperations.unregister(session);
    }
    
    /**
     * Uses the overload that takes a class because a static method has no instance to supply one;
     * the name sits under the same device code as the gauges, with the OPERATIONS key.
     */
    protected static MadName getOperationsName(CTerminalSession session)
    {
        return getMadName(SessionProbes.class,
                session.getWorkstation().getDeviceCode(),
                OPERATIONS);
    }
    
    private SessionProbes(final CTerminalSession session)
    {
        MadFactory mFact = getFactory();
        // Read once here; every gauge name below reuses it, and unregisterProbes reads it again
        // from the session to build its filter.
        final String devCod = session.getWorkstation().getDeviceCode();
        // Each gauge is an anonymous MadGauge whose getValue runs when the value is read, so it
        // reports session state at that moment rather than at registration time.
        mFact.newGauge(getMadName(devCod, CURRENT_FORM),
                new MadGauge<String>() {
                    @Override
                    public String getValue()
                    {
                        return session.getDisplay()
                                .getCurrentFormOnStack().getIdentifier();
                    }
                });
        
        mFact.newGauge(getMadName(devCod, PREVIOUS_FORM),
                new MadGauge<String>() {
                    @Override
                    public String getValue()
                    {
                        IForm prevForm = session.getDisplay()
                                .getPreviousFormOnStack();
                        
                        // Reports null when no form sits below the current one on the stack.
                        return prevForm == null ? null : prevForm.getIdentifier();
                    }
                });
        
        mFact.newGauge(getMadName(devCod, FORM_STACK),
                new MadGauge<List<String>>() {
                    @Override
                    public List<String> getValue()
                    {
                        // The form stack comes from the display's terminal input reader, not from
                        // the display itself.
                        return session.getDisplay()
                                .getTerminalInputReader()
                                .getFormStack();
                    }
                });
        
        mFact.newGauge(getMadName(devCod, TERMINAL_ID),
                new MadGauge<String> () {
                    @Override
                    public String getValue()
                    {
                        return session.getConnection().getTerminalId();
                    }
                });
        
        mFact.newGauge(getMadName(devCod, CONNECTION_ALIVE),
                new MadGauge<Boolean> () {
                    @Override
                    public Boolean getValue()
                    {
                        return session.getConnection().isActive();
                    }
                });
        
        mFact.newGauge(getMadName(devCod, CONNECTION_ADDRESS),
                new MadGauge<String> () {
                    @Override
                    public String getValue()
                    {
                        CMtfTerminalConnection conn =
                                session.getConnection();
                        
                        // A session without a connection reports a null address instead of failing
                        // on the lookup.
                        return conn == null ? null : conn.getHostAddress();
                    }
                });
        
        // Kept in a local so the elapsed-time gauge below can read the same timestamp through this
        // gauge.
        final MadGauge<Date> interactionGauge =
                mFact.newGauge(getMadName(devCod, LAST_INTERACTION_TIME),
                                new MadGauge<Date>()
                {
                    @Override
                    public Date getValue()
                    {
                        // The session timestamp is treated as epoch milliseconds, which is what
                        // the Date(long) constructor expects.
                        Date date = new Date(session.getLastInteractionTimestamp());
                        return date;
                    }
                });
        
        mFact.newGauge(getMadName(devCod, LAST_INTERACTION_TIME_ELASPED),
                new MadGauge<String>() {
                    @Override
                    public String getValue()
                   {
                        // TimeCategory.minus subtracts the last interaction time from the current
                        // time and returns a duration, which toString turns into text; an
                        // interaction 90 seconds ago yields a duration of one minute and thirty
                        // seconds.
                        return TimeCategory.minus(new Date(), 
                                                interactionGauge.getValue())
                                            .toString();
                   }
                });
        
        mFact.newGauge(getMadName(devCod, USER_ID),
                new MadGauge<String> () {
                    @Override
                    public String getValue()
                    {
                        return session.getUserId();
                    }
            });
        
        mFact.newGauge(getMadName(devCod, GLOBAL_MAP),
                new MadGauge<Map<String, String>> () {
                    @Override
                    public Map<String, String> getValue()
                    {
                        return session.getGlobalMap();
                    }
            });
        
        mFact.newGauge(getMadName(devCod, MESSAGE_QUEUE_SIZE),
                new MadGauge<Integer> () {
                    @Override
                    public Integer getValue()
                    {
                        return session.getMessageQueueSize();
                    }
            }); 
        
        mFact.newGauge(getMadName(devCod, CPU_SESSION_THREAD),
                new MadGauge<Double> () {
                    @Override
                    public Double getValue()
                    {
                        // The thread id is a boxed Long that may be null; in that case no CPU
                        // figure is computed and the gauge reports null.
                        Long threadId = session.getSessionThreadId();
                        // CPU usage is taken from ThreadPollingProbe for this thread id with
                        // report span TWO; the input reader gauge below asks with the same span.
                        return threadId == null ? null : ThreadPollingProbe
                               .getThreadCpuUsage(threadId,
                                ThreadPollingProbe.ReportSpan.TWO);
                    }
            });
        
        mFact.newGauge(getMadName(devCod, CPU_INPUT_READER_THREAD),
                new MadGauge<Double> () {
                    @Override
                    public Double getValue()
                    {
                        CTerminalInputReader reader = session.getDisplay()
                                            .getTerminalInputReader();
                        
                        // The display may have no input reader, and returning null here avoids
                        // dereferencing it to get the thread id.
                        if (reader == null)
                        {
                            return null;
                        }
                        
                        Long threadId = reader.getReaderThreadId();
                        return threadId == null ? null : ThreadPollingProbe
                               .getThreadCpuUsage(threadId,
                                ThreadPollingProbe.ReportSpan.TWO);
                    }
            });
        
        mFact.newGauge(getMadName(devCod, LAST_COMMAND_EXECUTION),
                new MadGauge<String> () {
                    @Override
                    public String getValue()
                    {
                        return session.getLastExecutedCommand();
                    }
            });
        
        // Kept in a local, like the interaction gauge, so the elapsed gauge below can derive its
        // duration from it.
        final MadGauge<Date> lastExecutionDate = mFact.newGauge(getMadName(devCod, LAST_COMMAND_EXECUTION_TIME),
                new MadGauge<Date>() {
                    @Override
                    public Date getValue()
                    {
                        return new Date(session.getLastExecutionTimestamp());
                    }
            });
        
        mFact.newGauge(getMadName(devCod, LAST_COMMAND_EXECUTION_TIME_ELAPSED),
                new MadGauge<String>() {
                    @Override
                    public String getValue()
                   {
                        // Same derivation as the interaction elapsed gauge: the current time minus
                        // the last command execution time, rendered as duration text.
                        return TimeCategory.minus(new Date(), 
                                                lastExecutionDate.getValue())
                                            .toString();
                   }
                });
        
        // Runs only after every gauge exists; unregisterProbes likewise removes the gauges first
        // and the operations after them.
        SessionOperations.register(session);
    }
}
