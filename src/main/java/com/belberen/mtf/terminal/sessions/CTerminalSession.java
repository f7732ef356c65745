/*
 * Runs one terminal client's session: the constructor connects to the MOCA server named by the
 * "Terminal" executive and prepares an unstarted worker thread, and startup opens the display,
 * starts that thread and publishes the session's global and MOCA environment values. The worker
 * thread runs LOGIN_FORM over and over until an MtfInterruptedException other than INVOKE_LOGIN
 * ends it. Connection events arrive through connectionChange; a timeout or break detaches the
 * connection and may start a recovery timer that logs out and shuts the session down if no client
 * comes back in time. switchConnectionTo moves a live session onto a new client connection, and
 * shutdown or shutdownAsync tears everything down. Shared state (the threads, the connection and
 * its validity flag) is read and changed under stateLock.
 */
package com.belberen.mtf.terminal.sessions;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.MtfInterruptedException;
import com.belberen.mtf.contract.terminal.ITerminalConnection;
import com.belberen.mtf.contract.terminal.ITerminalDriver;
import com.belberen.mtf.contract.terminal.event.ConnectionChangeEvent;
import com.belberen.mtf.contract.terminal.event.ConnectionChangeListener;
import com.belberen.mtf.daemon.SDaemonBootstrapper;
import com.belberen.mtf.entities.workstations.IWorkstation;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CBundleWidgetResourceProvider;
import com.belberen.mtf.foundation.presentation.IWidget;
import com.belberen.mtf.logging.TraceState;
import com.belberen.mtf.session.CFrameworkSession;
import com.belberen.mtf.terminal.connection.CMtfTerminalConnection;
import com.belberen.mtf.terminal.executive.CTerminalExecutive;
import com.belberen.mtf.terminal.presentation.CDisplay;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * This class is responsible for run instantiating the presentation layer for a
 * telnet connection.
 */
public class CTerminalSession extends CFrameworkSession implements
        ITerminalSession, ConnectionChangeListener {
    
    /**
     * Wraps any failure in XFailedRequest, including a ClassCastException if the "Terminal"
     * executive is not a CTerminalExecutive. The worker thread is created here but only started by
     * startup, so callers must call startup after construction.
     */
    public CTerminalSession(CMtfTerminalConnection connection,
            IWorkstation _ws) throws XFailedRequest {
        super();

        try {
            executive = (CTerminalExecutive)SDaemonBootstrapper.getInstance()
                    .getExecutive("Terminal");
            String mocaHostConn = executive.getMocaConnString();
            
            log.info("Detected MOCA connection request to [" + mocaHostConn +
                    "]");
            
            super.setMocaHost(mocaHostConn);
            super.createConnection(mocaHostConn);
            
            log.info("Connected to [" + mocaHostConn + "] " +
                    "MOCA application server");
            
            _connection = connection;
            connectionValid = true;
            
            setWorkstation(_ws);
            // A daemon thread does not keep the JVM alive once all non-daemon threads have ended.
            sessionThread = new Thread(this);
            sessionThread.setDaemon(true);

            /*
             * We create an instance of the TraceState class for the device
             * code of this workstation.
             */
            setTraceState(new TraceState(_ws.getDeviceCode()));
            
            // A fair queue hands entries to blocked put or poll callers in FIFO order.
            qKeyEvents = new ArrayBlockingQueue<Integer>(C_INPUT_BUFFER_SIZE,
                    true);        
        }
        catch (Exception ex) {
            log.error("Failed to create terminal session", ex);
            
            throw new XFailedRequest(ex, "Failed to create terminal session");
        }
    }
    
    /**
     * Opens the display before the worker thread starts, because run calls display.createFormLogic
     * right away. On any exception it calls shutdown and then throws XFailedRequest.
     */
    public void startup() throws XFailedRequest {
        synchronized (stateLock) {
         /*
          * The connection has already been initialized, just need to start the
          * sessionThread and set the session
          * attributes
          */
            if ((sessionThread == null) || sessionThread.isAlive()) {
                // This branch runs after shutdown has set the thread to null, or when the thread
                // is already running. Startup then returns without an error.
                log.error("Multiple calls to startup CTerminalSession");
                
                return;
            }
            
            try {
                log.debug("Starting up terminal session for connection from "
                        + "[" + _connection.getHostAddress() + ":" +
                        _connection.getPort() + "]");

                // TODO: Update this to use a custom WRP for directed interaction
                CBundleWidgetResourceProvider wrpBundle = new CBundleWidgetResourceProvider(
                        ResourceBundle.getBundle(
                                "com.belberen.mtf.formlogic.UndirMenu"));

                display = new CDisplay(_connection, this);

                log.trace("Session Assigned to Display");

                display.open(wrpBundle);
                
                // Listen for changes of the connection state
                _connection.addConnectionChangeListener(this);
                
                // For a device code of RF01, the worker thread is named "RF01-Session".
                sessionThread.setName(getWorkstation().getDeviceCode() +
                        "-Session");

                
                sessionThread.start();
                setGlobalVar("WH_ID", executive.getWarehouseId());
                setGlobalVar("TERM_ID", _connection.getTerminalId());
                setGlobalVar("LOCALE_ID", _connection.getLocaleId());
                setGlobalVar("DEVCOD", _connection.getDeviceCode());
                setGlobalVar("TERMINAL_TYPE", _connection.getTerminalType());
                setGlobalVar("DISPLAY_WIDTH", Integer.toString(_connection
                        .getTerminalColumns()));
                setGlobalVar("DISPLAY_HEIGHT", Integer.toString(_connection
                        .getTerminalRows()));
                // These three values go into the MOCA environment map before setMocaEnvironment is
                // called.
                getMocaEnvMap().put("WH_ID", executive.getWarehouseId());
                getMocaEnvMap().put("LOCALE_ID", _connection.getLocaleId());
                getMocaEnvMap().put("DEVCOD", _connection.getDeviceCode());
                setMocaEnvironment();
                executive.registerTerminalSession(this);
                registerProbes();
                
                log.info("Started up terminal session for connection from [" +
                        _connection.getHostAddress() + ":" +
                        _connection.getPort() + "]");
            }
            catch (Exception ex) {
                log.error("Failed to start up terminal session for connection " +
                        "from [" + _connection.getHostAddress() + ":" +
                        _connection.getPort() + "]", ex);
                
                // Shutdown undoes the partial startup (connection, listener, display, executive
                // registration) before the failure is rethrown.
                shutdown();
                
                throw new XFailedRequest(ex, "Failed to start up terminal " +
                        "session for connection from [" + _connection.getHostAddress() +
                        ":" + _connection.getPort() + "]");
            }
        }
    }
    
    /**
     * Repeated calls are harmless: clearing sessionThread makes every later call return at the
     * null check. Each cleanup step that can throw, apart from probe unregistration, is caught and
     * logged so the later steps still run.
     */
    public void shutdown() {
        synchronized (stateLock) {
            if (sessionThread == null) {
                return;
            }
            
            log.debug("Starting shutdown of terminal connection [" +
                    _connection.getHostAddress() + ":" +
                    _connection.getPort() + "]");

            // The recovery timer is released first so it cannot start a second shutdown. When the
            // timer thread itself calls shutdown, it is not interrupted.
            releaseSessionRecoveryThread();
            _connection.removeConnectionChangeListener(this);
            _connection.closeConnection();
            connectionValid = false;

            try {
                // Attempt to kill the session itself
                log.info("Interrupting the worker thread for the client session " +
                        "in an attempt to forcefully kill the thread. " +
                        "DEVICE CODE: [" + getWorkstation().getDeviceCode() + "]");

                // Interrupting only signals the worker thread; shutdown does not wait for it to
                // end.
                sessionThread.interrupt();
            }
            catch (Exception ex) {
                log.error("Failed to interrupt/kill the session worker " +
                        "thread in order to end/destroy the session. " +
                        "DEVICE CODE: [" + getWorkstation().getDeviceCode() + "]", ex);
            }
            // With the thread cleared, isValid returns false, getSessionThreadId returns null,
            // startup refuses to run and shutdownAsync does nothing.
            sessionThread = null;
            
            // Attempt to close the display
            if ((display != null) && display.isOpen()) {
                try {
                    display.close();
                }
                catch (Exception ex) {
                    log.error("Failed to close display", ex);
                }
                display = null;
            }
            unregisterProbes();
            try {
                // Deregistration errors are only logged, so the closing log line is still written.
                executive.deregisterTerminalSession(this);
            } catch (Exception ex) {
                log.error("Failed to de-register terminal session", ex);
            }
            
            log.info("Completed shutdown of terminal session for connection " +
                    "[" + _connection.getHostAddress() + ":" +
                    _connection.getPort() + "]");
        }
    }

    @Override
    protected void handleExpiredSession() {
        if (!isConnectionValid()) {
            return;
        }

        // At the moment, the only way to log in would be to go through the
        // AUTHENTICATE_FORM, so we can construct it without any extra arguments
        try {
            AFormLogic newFrm = display.createFormLogic("AUTHENTICATE_FORM");
            newFrm.run();
        }
        catch (MtfInterruptedException e) {
            // Rethrown so the interruption unwinds to run, which decides whether to log in again
            // or end the thread.
            throw e;
        }
        catch (Exception ex) {
            log.error("Failed to handle expired session", ex);
        }
    }
    
    /**
     * Reentrant on stateLock, because connectionFailure calls it while already holding the lock.
     * The isConnectionValid check makes a second disconnect a no-op.
     */
    private void disconnect() {
      
        synchronized(stateLock) {
            /*
             * Immediately detach from the listener interface and close the 
             * connection to the client.  No more communications between
             * the host and client are possible.
             */
            if (!isConnectionValid()) {
                return;
            }
            
            _connection.removeConnectionChangeListener(this);
            _connection.closeConnection();
            connectionValid = false;
            
            // When isSessionRecoveryEnabled returns false, a timeout thread is started. When it
            // returns true, the session stays detached with no timer until switchConnectionTo or
            // shutdown.
            if (executive.isSessionRecoveryEnabled() == false) {
                /*
                 * Session recovery is turned off, so we need to give the
                 * client a few seconds to reconnect.  If the client has yet
                 * to reconnect, kill the session.  Otherwise, everything
                 * is alright in the world.  
                 */
                startSessionRecoveryThread();
            }
        }
    }
    
    /**
     * The null check keeps at most one timer per session. The caller holds stateLock.
     */
    private void startSessionRecoveryThread() {
        if (sessionRecoveryThread == null) {
            SessionRecoveryTimeout recovery = new 
                SessionRecoveryTimeout(executive.getSessionRecoveryTimeout());
                
            sessionRecoveryThread = new Thread(recovery);
    
            sessionRecoveryThread.start();
        }
    }
    
    /**
     * Called from shutdown and switchConnectionTo under stateLock. An interrupted timer returns
     * without shutting anything down.
     */
    private void releaseSessionRecoveryThread() {
        if (sessionRecoveryThread != null) {
            if (Thread.currentThread() != sessionRecoveryThread) {
                sessionRecoveryThread.interrupt();
            }
            
            sessionRecoveryThread = null;
        }
    }
    
    @Override
    public void connectionFailure(ITerminalConnection c) {
        synchronized (stateLock) {
            if (!isConnectionValid()) {
                // Already disconnected; ignore the event 
                return;
            }
            
            if (c == _connection.getITerminalConnection()) {
                disconnect();
            }
        }
    }
    
    /**
     * Hands shutdown to a separate daemon thread named, for example, "RF01-Shutdwn", so the caller
     * does not block on stateLock or the teardown. A failure to create or start that thread is
     * only logged.
     */
    public void shutdownAsync() {
        synchronized (stateLock)
        {
            if (sessionThread == null) {
                return;
            }            
                        
            try {
                Thread thrdShutdown = new Thread(
                        new Runnable(){
                            public void run() {
                                shutdown();
                            }
                        }, getWorkstation().getDeviceCode() + "-Shutdwn");
                thrdShutdown.setDaemon(true);
                thrdShutdown.start();
            }
            catch (Exception ex) {
                log.warn("Failed to shutdown terminal session asynchronously");
            }
        }
    }
    
    public void run() {
        // The return value is ignored. Only the recording and playing flags it sets are used
        // below.
        getRecordPlaybackInfo(getWorkstation().getDeviceCode());
        if (isRecording()) {
            createRecorder();
            // A recording starts with a version tag line, then a comma-separated header of eight
            // column names.
            getRecorder().recordString(
                    "#RECORDER 0.1.2 (Unreleased, Alpha 1, Build 2)");
            getRecorder()
                    .recordString(
                            "Event Tag,Form ID,Field ID,Event Type,Translated Key,Translated Virtual Key,Mask,Field Value");
        }
        if (isPlaying()) {
            if (isPauseEnabled()) {
                createPlayer(true);
            } else {
                createPlayer();
            }
        }
        
        AFormLogic frmInitial = null;

        try {
            log.info("Terminal session running...");

            // Each pass builds a fresh LOGIN_FORM, so a normal return from the form also starts a
            // new login.
            while (true) {
                try {
                    frmInitial = display.createFormLogic("LOGIN_FORM");

                    frmInitial.run();
                }
                catch (MtfInterruptedException e) {
                    // Check if the reason for the exception was for an invoke
                    // login. If so, just log in again.
                    if (e.getActionCode() == MtfInterruptedException.ActionCode.INVOKE_LOGIN) {
                        continue;
                    }

                    // Any other action code leaves the loop and ends the worker thread through the
                    // outer catch.
                    throw e;
                }
            }
        }
        catch (MtfInterruptedException e) {
            log.info("MtfInterruptedException caught in run method. " +
                    "Session thread [" + getWorkstation().getDeviceCode() + "] is " +
                    "preparing to die.", e);
        }
        catch (Exception ex) {
            log
                    .warn("Failed to execute terminal instance.",
                            ex);
        }
        finally {
            log.info("Terminal session ended.");
        }
    }
    
    @Override
    public boolean isValid() {
        // A session counts as valid only while it also still has a worker thread, meaning shutdown
        // has not run.
        return super.isValid() && sessionThread != null;
    }
    
    public boolean isConnectionValid() {
        synchronized(stateLock) {
            return connectionValid;
        }
    }
    
    public ITerminalSession switchConnectionTo(CMtfTerminalConnection newConnection)
            throws XFailedRequest {
        synchronized(stateLock) {
            try {
                // Released before the dead-session check, so a pending timer never shuts down a
                // session that a new client is taking over.
                releaseSessionRecoveryThread();
                
                if (sessionThread == null) {
                    // Already dead, just ignore
                    return null;
                }
                
                log.info("Switching terminal session from connection " +
                        "[" + _connection.getHostAddress() + ":" + _connection.getPort() +
                        "] to connection [" + newConnection.getHostAddress() + ":" +
                        newConnection.getPort() + "]");
                
                // Still valid means the old client is attached. The warning goes to the old
                // terminal because _connection has not been replaced yet.
                if (isConnectionValid()) { 
                    ArrayList<String> msgs = new ArrayList<String>();
                    msgs.add("WARNING!\n");
                    msgs.add("Your session has been\n");
                    msgs.add("disconnected by\n [" + newConnection.getHostAddress() +
                            ":" + newConnection.getPort() + "]\n");
                    msgs.add("client connection.\n");
                    msgs.add("CAUSE: other client\n");
                    msgs.add("connection is configured\n");
                    msgs.add("with same Terminal ID.\n");
                    // A delay of 0 writes the message and closes the old connection without
                    // pausing.
                    sendTerminationMessageToTerminal(msgs, 0);
                    
                    try {
                        _connection.closeConnection();
                    }
                    catch (Throwable ex) {
                        log.warn("Failed to dismiss old telnet session");
                    }
                }
                
                // The listener is removed from the old connection before replacement, so its later
                // events no longer reach this session.
                _connection.removeConnectionChangeListener(this);
                
                CMtfTerminalConnection oldConnection = _connection;
                
                _connection = newConnection;
                connectionValid = true;
                
                // The display is re-pointed at the new connection before the listener is added.
                // connectionValid is already true, so the first event from the new connection is
                // acted on.
                display.resetTerminal(_connection);
    
                /*
                 * Purposely setting the connection switched indicator here after
                 * the connection has switched to the new connection object. 
                 */
                setConnectionSwitched(true);
                
                _connection.addConnectionChangeListener(this);
                
                log.info("Switched terminal session from connection " +
                        "[" + oldConnection.getHostAddress() + ":" + oldConnection.getPort() +
                        "] to connection [" + newConnection.getHostAddress() + ":" +
                        newConnection.getPort() + "]");
                
                return this;
            }
            catch (Exception ex) {
                log.error("Failed to switch terminal client connection",
                        ex);
                
                throw new XFailedRequest(ex, "Failed to switch client connection");
            }
        }
    }
    
   /**
    * Components which implement the 
    * <code>ConnectionChangeListener</code> interface will be able to respond
    * to changes in the status of the <code>ITerminalConnection</code> whom
    * they are listening to.
    *
    */    
    public void connectionChange(ConnectionChangeEvent cce) {
        // TIMEOUT and BROKEN lead to connectionFailure. IDLE is only logged, and any other change
        // is ignored.
        switch (cce.getChange()) {
        case TIMEOUT:
            log.warn(String.format("SHELLCONNECTION [ %s ] timed out", cce.getITerminalConnection().getConnectionName()));
            connectionFailure(cce.getITerminalConnection());
            break;
        case BROKEN:
            log.warn(String.format("SHELLCONNECTION [ %s ] broken", cce.getITerminalConnection().getConnectionName()));
            connectionFailure(cce.getITerminalConnection());
            break;
        case IDLE:
            log.warn(String.format("SHELLCONNECTION [ %s ] idle", cce.getITerminalConnection().getConnectionName()));
            break;
        }
    }
    
    @Override
    public boolean getRecordPlaybackInfo(String devcod) {
        try {
            String code = "";
            setRecording(false);
            setPlaying(false);
            
            // Double single quotes so the device code stays inside the literal
            String safeDevcod = devcod == null ? null : devcod.replace("'", "''");
            MocaResults rs = executeCommand("list rf terminals     "
                    + "where devcod = '" + safeDevcod + "'");
            if (rs.next()) {
                if (!rs.containsColumn("recplycod")) {
                    return false;
                }

                code = rs.getString("recplycod");

                if (!rs.containsColumn("recplyfil")) {
                    return false;
                }

                setFilename(rs.getString("recplyfil"));
            }
            if (code == null) {
                return false;
            }
            
            // Comparisons ignore case, so "pp" sets both playing and pause, just as "PP" does. An
            // unknown code leaves both flags off but still returns true.
            if (code.toUpperCase().compareTo("R") == 0) {
                setRecording(true);
            } else if (code.toUpperCase().compareTo("P") == 0) {
                setPlaying(true);
            } else if (code.toUpperCase().compareTo("PP") == 0) {
                setPlaying(true);
                setPauseEnabled(true);
            }
            
            return true;
        } catch (MocaException e) {
            // If there is a MOCA error.
            // The recorder should be turned off.
            setRecording(false);
            setPlaying(false);

            // Kill the player.
            killPlayer();

            // Kill the recorder.
            killRecorder();

            return false;
        }
    }

    /**
     * Does nothing once the connection is invalid. Each string is written as given, so line breaks
     * come from the "\n" inside the strings.
     */
    public void sendTerminationMessageToTerminal(List<String> msgs,
            int delay) {
        if (!isConnectionValid()) {
            return;
        }
        
        ITerminalDriver tio = _connection.getITerminalDriver();

        /*
         * First, clear the screen out to prepare for everything.
         */
        tio.eraseScreen();

        /*
         * Set the position to 0, 0 in order to write the message to the terminal.
         */
        tio.setCursor(0, 0);

        for (String s : msgs) {
            tio.write(s);
        }

        /*
         * Delay for specified time.
         */
        if (delay != 0) {
            try {
                // The delay is in milliseconds. Interruption during the wait becomes an
                // MtfInterruptedException, which unwinds the session thread.
                Thread.sleep(delay);
            }
            catch (InterruptedException e) {
                throw new MtfInterruptedException();
            }
        }
    }
    
    /**
     * This class is responsible for providing a facility for timing out the
     * session if a new client connection is not detected before the timeout
     * value exceeds.
     */
    private class SessionRecoveryTimeout implements Runnable {
        /**
         * The timeout is in seconds and is converted to milliseconds in run.
         */
        private final int _recoveryTimeout;
        private Logger log = Logger.getLogger(SessionRecoveryTimeout.class);
        
        SessionRecoveryTimeout (int recoveryTimeout) {
            _recoveryTimeout = recoveryTimeout;
        }
        
        /**
         * Waits for a reconnect, then shuts the session down if none arrived. It polls every 5
         * seconds, so a reconnect is noticed, and the deadline passes, up to 5 seconds late.
         */
        public void run() {
            long timerStartTime = System.currentTimeMillis();
            
            try {
                Thread.currentThread().setName(
                        "SessionRecoveryTimeout");

                log.info("Created the session recovery timer thread. " +
                        "DEVICE CODE [" +
                        CTerminalSession.this.getWorkstation().getDeviceCode() +
                        "]; CURRENT TIME [" + timerStartTime + "] milliseconds; " +
                        "RECOVERY TIMEOUT [" + _recoveryTimeout + "] seconds.");

                // A timeout of 0 or less skips waiting and goes straight to the final check.
                if (_recoveryTimeout > 0) {
                    try {
                        // With a 30-second timeout, the deadline is start plus 30000 ms. Checks
                        // run at about 0, 5, …, 30 seconds (seven checks) before the loop ends.
                        while ((System.currentTimeMillis() <= (timerStartTime +
                                (_recoveryTimeout * 1000L)))) {
                            if (isConnectionValid()) {
                                // Fast exit; no need to keep waiting
                                return;
                            }

                            Thread.sleep(5000);
                        }
                    }
                    catch (InterruptedException e) {
                        // An interrupt comes from releaseSessionRecoveryThread during a switch or
                        // a shutdown. The thread exits without logging out.
                        return;
                    }
                }

                // The state is checked again under stateLock, so a switchConnectionTo that
                // completed after the last poll is not undone. shutdown reenters the same lock.
                synchronized (stateLock) {
                    if (!isConnectionValid()) {
                        try {
                            log.info("The session for DEVICE CODE [" +
                                    CTerminalSession.this.getWorkstation()
                                    .getDeviceCode() + "] has not been " +
                                    "restored within the specified recovery " +
                                    "timeout period of [" + _recoveryTimeout
                                    + "]. " +
                                    "Starting the session shutdown process...");

                            // Perform a logout since it's been too long since the
                            // disconnect
                            doLogout();
                            
                            // Destroy the session itself
                            shutdown();
                        }
                        catch (Exception e) {
                            // Ignore this as there's nothing else that can be done
                            log.error("An unexpected error has occurred while attempting " +
                                    "to kill the session thread [DEVICE CODE: " + 
                                    CTerminalSession.this.getWorkstation().getDeviceCode() +
                                    "]", e);
                        }
                    }
                }
            }
            finally {
                log.info("Exit session recovery timer thread. " +
                        "DEVICE CODE [" +
                        CTerminalSession.this.getWorkstation().getDeviceCode() +
                        "]; CURRENT TIME [" + timerStartTime + "] milliseconds; " +
                        "RECOVERY TIMEOUT [" + _recoveryTimeout + "] seconds.");
            }
        }
    }
    
    /**
     * An UnsupportedOperationException from clear is logged instead of propagated.
     */
    public void clearKeyEventQueue() {
        try {
            qKeyEvents.clear();
        }
        catch (java.lang.UnsupportedOperationException ex) {
            log.warn("Failed to clear key event queue of form: " +
                    ((IWidget)display).getIdentifier(),
                    ex);
        }
    }
    
    /**
     * Null events are dropped. put blocks while the queue already holds C_INPUT_BUFFER_SIZE
     * events, until a consumer polls one out.
     */
    public void pushKeyEvent(Integer keyEvent) throws InterruptedException {
        if (keyEvent != null) {
            // Add the keypress to the queue
            qKeyEvents.put(keyEvent);
        }
    }
    
    /**
     * Returns null if no key event arrives within waitTime.
     */
    public Integer pollKeyEventQueue(long waitTime, TimeUnit unit)
            throws InterruptedException {
        return qKeyEvents.poll(waitTime, unit);
    }
    
    public boolean isEventQueueEmpty() {
        return qKeyEvents.isEmpty();
    }
    
    /**
     * Read without stateLock, and null once shutdown has run.
     */
    Long getSessionThreadId() {
        return sessionThread == null ? null : sessionThread.getId();
    }
    
    CMtfTerminalConnection getConnection() {
        synchronized(stateLock) {
            return _connection;
        }
    }
    
    /**
     * Read without stateLock, and null after shutdown closed an open display.
     */
    CDisplay getDisplay() {
        return display;
    }
    
    private void registerProbes() {
        SessionProbes.registerProbes(this);
    }
    
    private void unregisterProbes() {
        SessionProbes.unregisterProbes(this);
    }
    
    /**
     * Guards sessionThread, sessionRecoveryThread, _connection and connectionValid in the methods
     * that change them. All these blocks are reentrant, so nested calls such as connectionFailure
     * to disconnect do not deadlock.
     */
    private final Object stateLock = new Object();
    
    private Thread sessionThread;
    private Thread sessionRecoveryThread;
    
    private CDisplay display;
    private CTerminalExecutive executive;

    /*
     * the underlying connection to the telnet communications.
     */
    private CMtfTerminalConnection _connection;
    
    /*
     * Whether the client connection is still usable.
     */
    private boolean connectionValid;
    
    /*
     * Queue of the key events received from the terminal.
     */
    private BlockingQueue<Integer> qKeyEvents;
    /**
     * Capacity of the key event queue. Producers block once it is full.
     */
    private static final int C_INPUT_BUFFER_SIZE = 504;
    
    private static final Logger log = Logger
            .getLogger(CTerminalSession.class);
}
