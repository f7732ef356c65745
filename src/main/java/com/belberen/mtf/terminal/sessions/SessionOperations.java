/*
 * Exposes one terminal session to JMX for viewing its form stack and current form, starting or
 * stopping tracing and requesting shutdown. register and unregister keep a static map from device
 * code to each session's bean alongside the MBean registration through MadUtil, and
 * getAllSessionsReport walks that map to build a text report over every listed session.
 */
package com.belberen.mtf.terminal.sessions;

import com.belberen.mad.client.MadUtil;
import com.belberen.mtf.foundation.presentation.IForm;

import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Implementation class of the <code>SessionOperationsMXBean</code>.
 * 
 */
public final class SessionOperations implements
        SessionOperationsMXBean {
    
    /**
     * A new session with the same device code replaces the earlier entry in the map.
     */
    protected static void register(CTerminalSession session) {
        SessionOperations operationsMBean = new SessionOperations(
                session);
        
        _ALL_SESSION_OPERATIONS.put(session.getWorkstation().getDeviceCode(),
                operationsMBean);
        
        MadUtil.registerMBean(SessionProbes.getOperationsName(session),
                operationsMBean);
    }
    
    /**
     * Removes the entry for this session's device code only while it still belongs to this
     * session, so a later session with the same device code stays listed.
     */
    protected static void unregister(CTerminalSession session) {
        // The MBean is unregistered even when the map entry already belongs to a newer session.
        MadUtil.unregisterMBean(SessionProbes.getOperationsName(session));
        
        String devCod = session.getWorkstation().getDeviceCode();
        SessionOperations ops = _ALL_SESSION_OPERATIONS.get(devCod);
        if (ops != null && ops.getSession() == session) {
            // The two-argument remove deletes the entry only if it still maps to ops at that
            // moment.
            _ALL_SESSION_OPERATIONS.remove(devCod, ops);
        }
    }
    
    public static String getAllSessionsReport() {
        StringBuilder builder = new StringBuilder();
        
        // Iterating a ConcurrentHashMap's values does not throw if sessions register or unregister
        // during the report.
        for (SessionOperations ops : _ALL_SESSION_OPERATIONS.values()) {
            String devCod = ops.getSession().getWorkstation().getDeviceCode();
            
            builder.append("Device code: ").append(devCod).append("\n");
            builder.append("Terminal ID: ").append(
                    ops.getSession().getWorkstation().getTerminalId()).append("\n");
            
            String usrId = ops.getSession().getUserId();
            // A session with no user yet shows an empty "Current User" value.
            usrId = usrId == null ? "" : usrId;
            
            builder.append("Current User: ").append(usrId).append("\n\n");
            builder.append("Current form stack (").append(devCod).append("): \n");
            builder.append(ops.printCurrentFormStack()).append("\n");
            builder.append("Current form snapshot (").append(devCod).append("): \n");
            builder.append(ops.printCurrentForm()).append("\n");
        }
        
        return builder.toString();
    }
    
    private SessionOperations(CTerminalSession session) {
        _session = session;
    }
    
    @Override
    public String printCurrentFormStack() {
        StringWriter sw = new StringWriter();
        
        _session.getDisplay().getTerminalInputReader().printFormStack(sw);
        
        return sw.toString();
    }
    
    @Override
    public String printCurrentForm() {
        IForm form = _session.getDisplay().getCurrentFormOnStack();
        
        StringBuilder builder = new StringBuilder();
        
        form.getFormScreenShotCapture(builder, false);
        
        return builder.toString();
    }
    
    @Override
    public void shutdownSession(String devcod) {
        // The device code must match the session's own code, ignoring case, as a confirmation. For
        // example, "rf01" is accepted for a session with code RF01.
        if (devcod == null) {
            throw new IllegalArgumentException(
                    "The device code must be passed to " +
                    "confirm the shutdown operation");
        }
        
        String actualDevcod = _session.getWorkstation().getDeviceCode();
        
        if (!devcod.equalsIgnoreCase(actualDevcod)) {
            throw new IllegalArgumentException(
                    "The device code passed is not the " +
                    "correct device code name!");
        }
        
        log.info("Request made via JMX to shutdown session [" +
                actualDevcod + "] - shutting down the session");
        
        // Shuts down asynchronously, so the JMX call returns before teardown finishes.
        _session.shutdownAsync();
    }
    
    @Override
    public void startTracing(String filename) {
        _session.externalTraceRequestEnable(filename);
    }
    
    @Override
    public void stopTracing() {
        _session.externalTraceRequestDisable();
    }
    
    private CTerminalSession getSession() {
        return _session;
    }
    
    private final CTerminalSession _session;
    
    private static final Map<String, SessionOperations> _ALL_SESSION_OPERATIONS
    = new ConcurrentHashMap<String, SessionOperations>();
    
    private static final Logger log = Logger
            .getLogger(SessionOperations.class);
}
