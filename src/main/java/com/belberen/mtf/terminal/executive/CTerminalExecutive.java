package com.belberen.mtf.terminal.executive;

import com.belberen.mad.client.MadTimerContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.client.ConnectionUtils;
import com.belberen.moca.client.MocaConnection;
import com.belberen.mtf.CConstantClassInspector;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.SpringTools;
import com.belberen.mtf.contract.terminal.ITerminalManager;
import com.belberen.mtf.daemon.ADaemonExecutive;
import com.belberen.mtf.daemon.SDaemonBootstrapper;
import com.belberen.mtf.entities.CMcsFormConfig;
import com.belberen.mtf.entities.CRFMessage;
import com.belberen.mtf.entities.workstations.IWorkstation;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.mad.MonitoringUtils;
import com.belberen.mtf.probes.moca.MocaCommandProbes;
import com.belberen.mtf.session.IFrameworkSession;
import com.belberen.mtf.session.SessionInformation;
import com.belberen.mtf.terminal.sessions.ITerminalSession;
import com.belberen.mtf.terminal.shells.CTerminalShell;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The CTerminalExecutive class represents the daemon. The tasks of this class include: settings
 * initialization, message timer monitoring and utility methods.
 */
public final class CTerminalExecutive extends ADaemonExecutive implements Runnable {

    /**
     *
     * Constructor
     */
    private CTerminalExecutive() {
        // Runs once, when the class initializes INSTANCE.
        String MTFDIR = System.getenv("MTFDIR");

        // With MTFDIR set, the config path points into that directory on the file system; e.g.
        // /opt/mtf gives /opt/mtf/config/mtf_server_config.properties. Otherwise the relative path
        // is tried first as a classpath resource in run().
        if((MTFDIR != null) && (!MTFDIR.isEmpty())) {
             daemonConfigFile = MTFDIR + File.separator + "config" + File.separator
                 + "mtf_server_config.properties";
        }
        else {
            daemonConfigFile = "/../config/mtf_server_config.properties";
        }

        // Insertion order is kept, so the polled device list and shutdown follow registration
        // order. The map is not thread-safe on its own; every access goes through
        // mapRegisteredTerminalSessionsLock.
        mapRegisteredTerminalSessions = new LinkedHashMap<String, ITerminalSession>();
         // Null marks the polled device list as stale; getDeviceCodeList rebuilds it on next use.
         _terminalSessionsPollList = null;
        mapDefinedTerminals = new HashMap<String, Map<String, String>>();
        daemonMocaConnection = null;
        mapOfFormLogic = new HashMap<String,String>();
        // A concurrent map, because getMcsConfig reads and inserts without a lock.
        _mapMcsConfig = new ConcurrentHashMap<String, CMcsFormConfig>();
        // 5000 ms for both delay and period. run() replaces them with terminal.rf_msg_delay and
        // terminal.rf_msg_period when those are numeric.
        rfMsgDelay = 5000L;
        rfMsgPeriod = 5000L;
        _sessionRecoveryFlg = true;
        _recoveryTimeout = 0;
        _isBeepingEnabled = true;
    }
 // CTOR END

    @Override
    public String getExecutiveId() {
        return "Terminal";
    }

    /**
     * Set the MTF instance name.
     * @param _strInstanceName  A string representing the MTF instance name.
     */
    public void setInstanceName(String _strInstanceName) {
        strInstanceName = _strInstanceName;
    }

    /**
     * Get the MTF instance name/
     * @return A string representing the currently set MTF instance name.
     */
    public String getInstanceName() {
        return strInstanceName;
    }

    /**
     * Set the source of the custom resources (none/remote/local) for the current
     *   MTF instance.
     * @param _strCustomResources   A string representing the source of the custom resources.
     */
    public void setCustomResources(String _strCustomResources) {
        strCustomResources = _strCustomResources;
    }

    /**
     * Get the source of the custom resources.
     * @return A string representing the the source of the custom resources currently set.
     */
    public String getCustomResources() {
        return strCustomResources;
    }

    /**
     * Gets the selected daemon config file name.
     *
     * @return - returns a string representing the daemon config file name.
     */
    public String getDaemonConfigFile() {
        return daemonConfigFile;
    }

    /**
     * Sets the daemon config file name to be used.
     *
     * @param _strFileName - a string representing the daemon config file name.
     */
    public void setDaemonConfigFile(String _strFileName) {
        daemonConfigFile = _strFileName;
    }

    /**
     * Starts up the session manager thread, which reads the configuration file for the daemon.
     * @throws XFailedRequest If the session manager thread fails to start.
     */
    @Override
    public void startup()
        throws XFailedRequest {
        // Cleared in the finally below on success or failure.
        sboolStarting = true;

        try {
            try {
                // Only one manager thread runs at a time; a live one is shut down first.
                if ((threadDaemonMgr != null) && (threadDaemonMgr.isAlive())) {
                    shutdown();
                }

                // Cleared before the new thread starts, or its wait loop would exit at once.
                boolMustTerminate = false;
                log.info("Starting up Terminal executive");

                // isReady() turns true once this thread has started, before run() has loaded any
                // configuration or accepted connections.
                threadDaemonMgr = new Thread(this);
                threadDaemonMgr.setName("Daemon Mgr Thrd");
                threadDaemonMgr.start();
            }
            catch (Exception ex) {
                log.error("Failed to start up Terminal executive due to exception:"
                    + ex.toString(), ex);
                throw new XFailedRequest(ex, "Failed to start up Terminal due to exception {0}",
                    ex.toString());
            }

            //latch onto the fact that we've started
            sboolStarted = true;
        }
        finally {
            sboolStarting = false;
        }
    }

    /**
     * Shuts down the session manager thread.
     */
    @Override
    public void shutdown() {
        sboolStopping = true;

        try {
            if (threadDaemonMgr != null) {
                log.info("Shutting down Terminal Executive (Session Manager)");

                // Set before notifying, so the manager thread sees it on waking and leaves its
                // wait loop.
                boolMustTerminate = true;

                synchronized (terminateLock) {
                    terminateLock.notifyAll();
                }

                try {
                    // Waits at most 5 s. If run() is still busy, the reference is dropped anyway
                    // and the thread finishes on its own.
                    threadDaemonMgr.join(5000);
                }
                catch (InterruptedException ex) {
                    log.error("Interrupted while waiting for the session manager thread to end", ex);
                }

                // With the reference cleared, a further shutdown() call only toggles
                // sboolStopping.
                threadDaemonMgr = null;

                //Latch off "started" state to force re-initialization
                sboolStarted = false;

                log.info("Terminal Executive (Session Manager) shut down");
            }
        }
        catch (Exception ex) {
            log.error("Unable to shut down Terminal due to exception: " + ex.toString(), ex);
        }
        finally {
            sboolStopping = false;
        }
    }

    /**
     * Body of the manager thread. It loads config, opens the daemon MOCA connection and caches
     * vendor, locale, terminal, form and policy data. It then accepts connections and starts the
     * message timer, waits for shutdown(), and finally tears everything down.
     */
    @Override
    public void run() {
        try {
            //Bootstrap from Spring
            ITerminalManager termMgr = SpringTools.getBean("TerminalManager",
                    ITerminalManager.class);

            // Set before initialize and acceptConnections, so every accepted connection gets this
            // listener.
            termMgr.setConnectionListener(new CTerminalShell());

            log.info("Getting configuration properties from ["+ daemonConfigFile + "]");

            Properties propsTermConfig = new Properties();
            // A path starting with "/" is resolved from the classpath root first. If no such
            // resource exists, it is read as a file, then relative to the bootstrapper's data
            // directory. If none exists, FileInputStream throws and run() ends through the outer
            // catch without accepting connections.
            InputStream propertyStream = this.getClass().getResourceAsStream(daemonConfigFile);
            if (propertyStream == null) {
                File fileProperties = new File(daemonConfigFile);
                if (!fileProperties.exists()) {
                    fileProperties = new File(SDaemonBootstrapper.getInstance().getDataDirectory(),
                            daemonConfigFile);
                }
                propertyStream = new FileInputStream(fileProperties);
            }
            try {
                propsTermConfig.load(propertyStream);
            } finally {
                if (propertyStream != null)
                    propertyStream.close();
            }

            // Must come before termMgr.initialize, because it writes the per-listener keys into
            // the same Properties object that initialize reads.
            processProperties(propsTermConfig);

            MonitoringUtils.initializeMonitoring(propsTermConfig);

            termMgr.initialize(propsTermConfig);

            String constFiles = propsTermConfig.getProperty("constants_file_list");

            CConstantClassInspector.getInstance().setConstantClassList(constFiles);

            //See if RF Msg Delay property exists from the file
            if (StringUtils.isNotEmpty(propsTermConfig.getProperty("terminal.rf_msg_delay"))
                    && StringUtils.isNumeric(propsTermConfig.getProperty("terminal.rf_msg_delay"))) {
                rfMsgDelay = Long.parseLong(propsTermConfig.getProperty("terminal.rf_msg_delay"));
            }
            log.info("*** RF Message Delay is set to [" + rfMsgDelay + "] ms ***");

            //See if RF Msg Period property exists from the file
            if (StringUtils.isNotEmpty(propsTermConfig.getProperty("terminal.rf_msg_period"))
                    && StringUtils.isNumeric(propsTermConfig.getProperty("terminal.rf_msg_period"))) {
                rfMsgPeriod = Long.parseLong(propsTermConfig.getProperty("terminal.rf_msg_period"));
            }
                log.info("*** RF Message Period is set to [" + rfMsgPeriod + "] ms ***");

            // Passed to System.exit below as the process exit status, 1; no delay is taken from
            // it.
            int endSeconds = 1; // default seconds to end the daemon entirely in case a critical
                                //   error has occurred
            final int MAX_MOCA_CONNECTION_TRIES = 10;
            int connectTries = 0;
            // A connection left over from an earlier start is closed before a new one is opened.
            if (daemonMocaConnection != null) {
                daemonMocaConnection.close();
                daemonMocaConnection = null;
            }
            // Up to 10 attempts, with a 5 s pause after each failed one except the last. That is
            // at most 9 × 5 = 45 s of sleeping before the process exits. Only MocaException is
            // retried; any other exception ends run() through the outer catch.
            do
            {
                try {
                    connectTries++;

                    log.info("*** Establishing MOCA connection for the session manager daemon "
                        + "thread. Attempt #" + connectTries + " ***");

                    //create single MOCA connection that can be used by the daemon
                    daemonMocaConnection = ConnectionUtils.createConnection(getMocaConnString(),
                            null);

                    log.info("*** MOCA connection established for the session manager daemon "
                        + "thread");

                    break;
                }
                catch (MocaException e) {
                    log.error("<MOCA EXCEPTION -" + e.getErrorCode() + "> An error has occurred "
                        + "during attempt #" + connectTries + " to establish MOCA connection for "
                        + "the daemon thread.", e);

                    if (connectTries >= MAX_MOCA_CONNECTION_TRIES) {
                        log.info("Session manager daemon will be shutdown in [" + endSeconds
                            + "] second(s)");

                        // shutdown() runs on this same thread, so its join waits out the full 5 s
                        // before System.exit.
                        shutdown();
                        System.exit(endSeconds); // let it go!
                    }

                    Thread.sleep(5000L);
                }
            } while (true);

            MocaResults rs = null;
            String cmd = "";

            String vendor = getVendorName();
            log.info("*** DESIGNATED RF VENDOR FOR THIS DAEAMON INSTANCE IS: [" + vendor + "] ***");

            if(vendor != null) {
                cmd = "list rf vendors where rf_ven_nam = '" + vendor + "'";

                try {
                    rs = null;
                    rs = executeCommand(cmd);

                    // Only the first row's values are used. Without a vendor name these fields
                    // keep their initial null and 0.
                    if(rs != null) {
                        rs.next();
                        vendorEnqStr = rs.getString("rf_ven_inq");
                        vendorRespTime = rs.getInt("rf_ven_resp_time");
                        vendorResponse = rs.getString("rf_ven_resp");
                    }
                }
                catch(MocaException e) {
                    log.warn("<MOCA EXCEPTION - EXECUTING> *** COMMAND: " + cmd + " ***", e);
                }
            }

            // Default Locale id (MTFLOC)
            // Use this Locale ID if it is not defined within RF_TERM_MST table for a
            //   given terminal
            cmd = "get locale for warehouse where wh_id = '" + getWarehouseId() + "'";

            log.info("*** DAEMON'S DEFAULT WAREHOUSE ID IS: [" + getWarehouseId() + "] ***");

            try {
                rs = null;
                rs = executeCommand(cmd);

                rs.next();
                defaultLocaleId = rs.getString("locale_id");
            }
            catch (MocaException e) {
                // Unlike the vendor lookup, a failure here ends the process.
                log.fatal("<MOCA EXCEPTION OCCURRED> *** Could not get Locale ID for command: '" +
                    cmd + "' ***", e);
                log.fatal("<TELNET DEAMON - SHUTTING DOWN> *** Ending the daemon thread process "
                    + "in " + endSeconds + " second(s) ***");
                shutdown();
                System.exit(endSeconds); // let it go ...
            }

            // Populate a listing of terminals (TERMINALS)
            cmd = "list rf terminals  "
              + "where rf_ven_nam = '" + vendor + "'"
              + "   and wh_id = '" + getWarehouseId() + "'";

            try {
                // These local keys have the same values as the static key constants that the
                // getters use.
                final String DISPLAY_WIDTH = "DISPLAY WIDTH";
                final String DISPLAY_HEIGHT = "DISPLAY HEIGHT";
               final String TERMINAL_TYPE = "TERMINAL TYPE";
                Map<String, String> mapOfValues = null;
                String termId = null;

                rs = null;
                rs = executeCommand(cmd);

                if(rs != null) {
                    while(rs.next()) {
                        termId = rs.getString("term_id");
                        String dispWidth  = rs.getString("dsply_wid");
                        String dispHeight = rs.getString("dsply_hgt");
                        String terminalType = rs.getString("term_typ");
                        String devcod = rs.getString("devcod");
                        String localeId = rs.getString("locale_id");

                        // Keys are upper-cased here, but getTerminalPropertyMap and
                        // isValidTerminalId look the ID up as given, so callers must pass it
                        // upper-cased. A later row with the same upper-cased ID replaces the
                        // earlier one.
                        termId = termId.toUpperCase();

                        mapOfValues = new HashMap<String, String>();
                        mapOfValues.put(DISPLAY_WIDTH,  dispWidth);
                        mapOfValues.put(DISPLAY_HEIGHT, dispHeight);
                        mapOfValues.put(TERMINAL_TYPE, terminalType);
                        mapOfValues.put(DEVCOD, devcod);
                        mapOfValues.put(LOCALE_ID, localeId);
                        mapDefinedTerminals.put(termId, mapOfValues);
                    }

                  log.info("*** NUMBER OF DEFINED TERMINALS IN RF_TERM_MST TABLE FOR THIS "
                      + "RF VENDOR/WH ID: [" + rs.getRowCount() + "] ***");
                } // END if(rs != null)
            }
            catch (MocaException e) {
                // Any failure here, including 510 for no rows, exits the process. A vendor and
                // warehouse with no defined terminals therefore cannot run.
                if (e.getErrorCode() == 510) {
                    log.error("<NO DEFINED TERMINALS> *** There are no defined terminals in "
                        + "rf_term_mst table for vendor [" + vendor + "] ***");
                }

                log.error("<MOCA EXCEPTION> *** COMMAND: " + cmd + " ***", e);
                log.info("SHUTTING DOWN THIS DAEMON INSTANCE...");

                shutdown();
                System.exit(endSeconds); // let it go ...
            }

            /* Populate dictionary (MapOfFormLogic) of Form information */
            cmd = "list rf runnable forms";
            try {
                rs = null;
                rs = executeCommand(cmd);

                if (rs != null) {
                    while(rs.next()) {
                        String frmId    = "";
                        String frmClass = "";

                        frmId    = rs.getString("rf_frm");
                        frmClass = rs.getString("frm_cls");
                        // A row is kept if either column is non-empty. For a repeated form ID the
                        // first class stays, and later ones are only logged.
                        if ((frmId.length() > 0) || (frmClass.length() > 0)) {
                            if (!mapOfFormLogic.containsKey(frmId)) {
                                mapOfFormLogic.put(frmId, frmClass);
                            }
                            else {
                                log.error("Cannot add form entry '" + frmClass + "' "
                                        + "to mapOfFormLogic because " +
                                        "it already exists in the map.");
                            }
                        }
                    }

                    log.info("*** NUMBER OF RUNNABLE RF FORMS IN RF_FRM_MST TABLE IS: ["
                            + rs.getRowCount() + "] ***");
                }

                }
            catch (MocaException e) {
                // Failure only warns. The form cache then stays empty, and getFormClass returns ""
                // for every form.
                log.warn("Moca Exception when executing the command " + cmd, e);
            }

            cmd = "list rf policies   "
                + "where  wh_id = '" + getWarehouseId() + "'";

            try {
                rs = null;
                rs = executeCommand(cmd);

                if (rs != null) {
                    while (rs.next()) {
                        // Only rows for this warehouse apply; if several match, the last one wins.
                        // A flag above zero enables recovery. On failure the constructor defaults
                        // (enabled, 0 s) remain.
                        if (rs.getString("wh_id").equals(getWarehouseId())) {
                            setSessionRecoveryEnabled(rs.getInt("rf_sess_rec_flg") > 0);
                            setSessionRecoveryTimeout(rs.getInt("recovery_timeout"));
                        }
                    }
                }
            }
            catch (MocaException e) {
                log.error("An unexpected MOCA exception occurred while querying MOCA for the " +
                        "session recovery policy.", e);
            }

            if (!isSessionRecoveryEnabled()) {
                log.info("*** SESSION RECOVERY IS DISABLED FOR THE MTF SERVER ***");
                log.info("*** SESSION RECOVERY TIMEOUT IS SET TO [" + getSessionRecoveryTimeout() +
                        "] SECONDS ***");
            }
            else {
                log.info("*** SESSION RECOVERY IS ENABLED FOR THE MTF SERVER ***");
            }

            // Check for beeping changes if not already set
            if(!isBeepingSet()) {
               String strBeepsEnabled = propsTermConfig.getProperty("terminal.beepsEnabled");
               if(strBeepsEnabled == null) {
                  setBeepingEnabled(true); // default behavior
               }
               else {
                  // Only F or FALSE, in any case, disable beeping; anything else, such as NO or 0,
                  // enables it.
                  strBeepsEnabled = strBeepsEnabled.toUpperCase();
                  // Accept variations to indicate T/F
                  if(strBeepsEnabled.equals("F")
                      || strBeepsEnabled.equals("FALSE")) {
                     setBeepingEnabled(false);
                  }
                  else {
                     setBeepingEnabled(true);
                  }
               }
            }
            log.info("*** Terminal beeping is set to [" + isBeepingEnabled() +
                "] ***");

            // Start accepting connections
            termMgr.acceptConnections(true);
            // Connections were accepted only after the vendor, locale, terminal, form and policy
            // data above had been loaded.
            log.info("Terminal Executive (Session Manager) started up");
            log.info("MTF Server is listening for incoming client connections");

            //Start the RF Message timer
            Timer rfMsgTimer = new Timer();
            // schedule() is fixed-delay: each run is timed from the actual start of the previous
            // one, so a slow run pushes later runs back rather than causing catch-up bursts. new
            // Timer() uses a non-daemon thread, which is cancelled during shutdown below.
            rfMsgTimer.schedule(new RFMessageTask(), rfMsgDelay, rfMsgPeriod);

            //Wait for a termination signal ...
            while (!boolMustTerminate) {
                try {
                    synchronized (terminateLock) {
                        if (!boolMustTerminate) {
                            terminateLock.wait();
                        }

                    }
                }
                catch (InterruptedException exint) {
                }
            }

            //Housekeeping before we shut down
            log.info("Terminal Executive (Session Manager) shutting down");

            if (rfMsgTimer != null) {
                // cancel() stops future runs; a run already in progress completes.
                rfMsgTimer.cancel();
            }

            // New connections are refused before the existing sessions are torn down.
            termMgr.acceptConnections(false);

            //Shutdown clients sessions
            log.info("MTF server is starting a clean shutdown of all registered " +
                    "client sessions/connections...");

            ReentrantReadWriteLock.WriteLock writeLock = mapRegisteredTerminalSessionsLock.
                writeLock();
            // The write lock is held for the whole teardown. Sessions that deregister meanwhile
            // block until the map is cleared and then find nothing to remove.
            writeLock.lock();
            try {
                for (Map.Entry<String, ITerminalSession> entry :
                        mapRegisteredTerminalSessions.entrySet()) {
                    ITerminalSession session = entry.getValue();
                    // A failure in one session is logged, and the loop goes on with the rest.
                    try {
                        if (session != null) {
                            log.info("<SESSION SHUTDOWN - STARTING> *** DEVICE CODE ["
                                + entry.getKey() + "] ***");
                            session.killRecorder();
                            session.killPlayer();
                            session.shutdownAsync();
                        }
                    } catch (Exception ex) {
                        log.error("Failed to cleanly shut down terminal session instance " +
                                "[DEVICE CODE: " + entry.getKey() + "]", ex);
                    }
                }

                // Now we're done with all of the connections,
                // just clear the map
                mapRegisteredTerminalSessions.clear();
                // Clear the entire polling list now...
                _terminalSessionsPollList = null;
            }
            finally
            {
                writeLock.unlock();
            }

            try {
                termMgr.shutdown();
            }
            catch (Exception ex) {
                log.error("Failed to cleanly shut down telnet daemon", ex);
            }
        }
        catch (Exception ex) {
            log.error("Exception occurred in Terminal Executive Manager: " +  ex.toString(), ex);
        }
    }
 // run() Method END

    /**
    * Register terminal session with exexecutive in order to keep track
    * of it in case there are any RF messages being sent to it.
    * @param session ITerminalSession
    */
    public void registerTerminalSession(ITerminalSession session) {
        if (session == null) {
            // should never happen!
            log.error("Invalid argument! Cannot register terminal session.");
            return;
        }

        // The session must return a workstation; its device code is the map key.
        IWorkstation ws = session.getWorkstation();

        boolean performRegistration = false;
        ReentrantReadWriteLock.WriteLock writeLock = mapRegisteredTerminalSessionsLock.writeLock();

        writeLock.lock();
        try {
            // The first session for a device code wins. A later one with the same code is not
            // registered, and nothing is logged.
            if (!mapRegisteredTerminalSessions.containsKey(ws.getDeviceCode()))
            {
                mapRegisteredTerminalSessions.put(ws.getDeviceCode(), session);
                 // Clear the entire polling list now...
                _terminalSessionsPollList = null;
                performRegistration = true;
            }
        }
        finally
        {
            writeLock.unlock();
        }

        if (performRegistration) {
            log.trace("Successfully registered terminal session for [DEVICE CODE: " +
                    ws.getDeviceCode() + "] " +
                    "[TERMINAL ID: " + ws.getTerminalId() + "]");
        }
    }

    /**
     * Un-registers the terminal session/connection for the MTF server to ignore.
     * @param session ITerminalSession
     */
    public void deregisterTerminalSession(ITerminalSession session) {
        if (session == null) {
            // should never happen!
            log.error("Invalid argument! Cannot de-register terminal session.");
            return;
        }

        IWorkstation ws = session.getWorkstation();

        boolean performDeregistration = false;
        ReentrantReadWriteLock.WriteLock writeLock = mapRegisteredTerminalSessionsLock.writeLock();

        writeLock.lock();
        try {

            // Removal is by device code only, so it removes whichever session is registered under
            // that code, even if it is not this one.
            if (mapRegisteredTerminalSessions.containsKey(ws.getDeviceCode())) {
                mapRegisteredTerminalSessions.remove(ws.getDeviceCode());
                // Clear the entire polling list now...
                _terminalSessionsPollList = null;
                performDeregistration = true;
            }
        } finally
        {
            writeLock.unlock();
        }

        if (performDeregistration) {
            log.trace("Successfully de-registered terminal session for [DEVICE CODE: "
                    + ws.getDeviceCode() + "] [TERMINAL ID: " + ws.getTerminalId() + "]");
        }
    } // deregisterTerminalSession Method END


    /**
     * Method to locate an already running terminal session by the IWorkstation of the
     * running session being looked for
     * @param ws IWorkstation
     * @return ITerminalSession
     */
    public ITerminalSession locateRegisteredTerminalSession(IWorkstation ws) {
        if (ws == null) {
            // should never happen!
            log.error("Invalid workstation argument! Cannot locate the terminal session.");
            return null;
        }

        return locateRegisteredTerminalSession(ws.getDeviceCode());
    } // locateRegisteredTerminalSession(IWorkstation) Method END

    /**
     * Method to locate an already running terminal session by device code of the IWorkstation
     * of the running session being looked for
     * @param devCode String
     * @return ITerminalSession
     */
    public ITerminalSession locateRegisteredTerminalSession(String devCode) {
        // A null or empty code returns null without taking the lock.
        if (devCode == null || devCode.isEmpty()) {
            // should never happen!
            log.error("Invalid device code argument! Cannot locate the terminal session.");
            return null;
        }

        ReentrantReadWriteLock.ReadLock readLock = mapRegisteredTerminalSessionsLock.readLock();

        readLock.lock();
        try {
            return mapRegisteredTerminalSessions.get(devCode);
        }
        finally {
            readLock.unlock();
        }
    } // locateRegisteredTerminalSession(String) Method END

    /**
     * Method to get the state of the daemon's starting status
     *
     * @return True if the daemon is in the process of starting up
     */
    @Override
    public boolean isStartingUp() {
        return sboolStarting;
    }

    /**
     * Method to get the state of the daemon's stopping status
     *
     * @return True if the daemon is in the process of shutting down
     */
    @Override public boolean isShuttingDown() {
        return sboolStopping;
    }

    /**
     * Method to get the state of the daemon's state of operation
     *
     * @return True if the daemon has completed startup, False otherwise.
     */
    @Override public boolean isReady() {
        return sboolStarted;
    }


    /**
     * Gets the designated RF vendor name to serve terminals.
     *
     * @return - returns a string representing the RF vendor name specified/selected to serve
     *   terminals from providing core business logic.
     */
    public String getVendorName() {
        return vendorName;
    }

    public void setDebugRow(int _intRowPosition) {
        intDebugRow = _intRowPosition;
    }

    public int getDebugRow() {
        return intDebugRow;
    }

    public void setDebugCol(int _intColumnPosition) {
        intDebugCol = _intColumnPosition;
    }

    public int getDebugCol() {
        return intDebugCol;
    }

    /**
     * Sets the designated RF vendor name to serve terminals.
     *
     * @param _vendorName - a string representing the RF vendor name specified/selected to serve
     *   terminals from providing core business logic.
     */
    public void setVendorName(String _vendorName) {
        vendorName = _vendorName;
    }

    /**
     * Gets the warehouse ID for this MTF server.
     *
     * @return - returns a string representing the warehouse id that this MTF server will proxy for
     *   (server/client connections)
     */
    public String getWarehouseId() {
        return warehouseId;
    }

    /**
     * Sets the warehouse ID for this MTF server.
     *
     * @param _warehouseId - a string representing the warehouse id that this MTF server will proxy
     *   for (server/client connections)
     */
    public void setWarehouseId(String _warehouseId) {
        warehouseId = _warehouseId;
    }

    /**
     * Gets the MOCA connection string for this MTF server. In the form of
     * "hosname:port" -ex. "localhost:4500".
     *
     * @return - returns a string representing the MOCA connection string that this MTF server will
     *   use for any communications with the MOCA server
     */
    public String getMocaConnString() {
        return _mocaConnString;
    }

    /**
     * Sets the MOCA connection string for this MTF server. In the form of
     * "hosname:port" -ex. "localhost:4500".
     *
     * @param mocaConnString - a string representing the MOCA connection string that this MTF server
     *   will use for any communications with the MOCA server
     */
    public void setMocaConnString(String mocaConnString) {
        _mocaConnString = mocaConnString;
    }

    /**
     * Gets the vendor-specific RF terminal inquire message string.
     * @return - returns the RF terminal inquiry string
     */
    public String getVendorEnqStr() {
        return vendorEnqStr;
    }

    /**
     * Gets the vendor-specific RF terminal response string
     * @return - return the RF terminal response set for this vendor
     */
    public String getVendorResponse() {
        return vendorResponse;
    }

    /**
     * Gets the vendor-specific RF response time-out setting.
     * @return - returns an int representing the time-out setting for this device's prompt response
     *   received from the client
     */
    public int getVendorRespTime() {
        return vendorRespTime;
    }

    private Map<String, String> getTerminalPropertyMap(String terminalId) {
        if (terminalId == null) {
            return null;
        }
        return mapDefinedTerminals.get(terminalId);
    }

    /**
     * Gets the display width for the specified terminal (defined in rf_term_mst table for the
     *   terminal configured).
     *
     * @param terminalId - the terminal id of the predefined client
     * @return - returns an int representing the client's display width, returns a 0 if the
     *   predefined client data cannot be found for the indicated terminal id
     */
    public int getDisplayWidth(String terminalId) {
        Map<String, String> termPropMap = getTerminalPropertyMap(terminalId);
        if (termPropMap == null) {
            return 0;
        }
        // 0 is both the no-entry result and the fallback handed to CMtfUtil.parseInteger.
        return CMtfUtil.parseInteger(termPropMap.get(DISPLAY_WIDTH), 0);
    }

    /**
     * Gets the display height for the specified terminal (defined in rf_term_mst table for the
     *   terminal configured).
     *
     * @param terminalId - the terminal id of the predefined client
     * @return - returns an int representing the client's display height, returns a 0 if the
     *   predefined client data cannot be found for the indicated terminal id
     */
    public int getDisplayHeight(String terminalId) {
        Map<String, String> termPropMap = getTerminalPropertyMap(terminalId);
        if (termPropMap == null) {
            return 0;
        }
        return CMtfUtil.parseInteger(termPropMap.get(DISPLAY_HEIGHT), 0);
    }

    /**
     * Gets the terminal type (interface X vendor designation) for the specified terminal
     *   (defined in rf_term_mst table for the terminal configured).
     *
     * @param terminalId - the terminal id of the predefined client
     * @return - returns a string that represents the client's terminal type;
     *   returns null if the predefined client data cannot be found for the indicated terminal id
     */
    public String getTerminalType(String terminalId) {
        Map<String, String> termPropMap = getTerminalPropertyMap(terminalId);
        if (termPropMap == null) {
            return null;
        }
        return termPropMap.get(TERMINAL_TYPE);
    }

    /**
     * Gets whether or not the terminal is a pre-defined client (has an entry in the rf_term_mst
     *   table for the interface).
     *
     * @param terminalId- the terminal id of the predefined client
     * @return - returns TRUE if this terminal is a pre-defined terminal; returns FALSE if this
     *   terminal cannot be located within rf_term_mst table and hence is undefined
     */
    public boolean isValidTerminalId(String terminalId) {
        // Exact, case-sensitive match against the upper-cased IDs loaded in run().
        return mapDefinedTerminals.containsKey(terminalId);
    }

    /**
     * Gets the device code for the specified terminal (defined in rf_term_mst table for the
     *   terminal configured).
     *
     * @param terminalId - the terminal id of the predefined client
     * @return - returns a string that represents the client's device code;
     *   returns null if the predefined client data cannot be found for the indicated terminal id
     */
    public String getDeviceCode(String terminalId) {
        Map<String, String> termPropMap = getTerminalPropertyMap(terminalId);
        if (termPropMap == null) {
            return null;
        }
        return termPropMap.get(DEVCOD);
    }

    /**
     * Get the default Locale ID of the daemon
     *
     * @return - returns a string representing the default locale id to be used
     */
    public String getDefaultLocaleId() {
        return defaultLocaleId;
    }

    /**
     * Get the Locale ID for the terminal.
     *   If one is not defined, assign the default locale id to it; otherwise, use it.
     *
     * @param terminalId  - the terminal id of the predefined client
     *
     * @return - returns a string representing the locale id to be used for the terminal
     */
    public String getLocaleId(String terminalId) {
        Map<String, String> termPropMap = getTerminalPropertyMap(terminalId);
        if (termPropMap == null) {
            return defaultLocaleId;
        }
        String localeId = termPropMap.get(LOCALE_ID);

        // Only null falls back to the default; an empty locale string is returned as stored. An
        // unknown or null terminal ID also gets the default.
        if (localeId == null) {
            localeId = defaultLocaleId;
        }

        return localeId;
    }

    /**
     * Gets the reference to the daemon's MOCA connection object.
     *
     * @return - returns a MocaConnection object instance dedicated to be used by the daemon thread.
     */
    public MocaConnection getDaemonMocaConnection() {
        return daemonMocaConnection;
    }

    /**
     * Throws MocaException 202 when called before run() has opened the daemon connection.
     */
    private MocaResults executeCommand(String command) throws MocaException {
        if (getDaemonMocaConnection() == null) {
            log.error("MocaConnection has not yet been initalized yet for the session manager "
                    + "thread.");
            throw new MocaException(202,
                    "MocaConnection has not yet been initalized");
        }

        MocaResults rs = null;
        MadTimerContext timer = MocaCommandProbes.getTimer().time(command);
        try {
            rs = getDaemonMocaConnection().executeCommand(command);
        } catch (MocaException e) {
            // Both branches rethrow the same exception; 209 only adds an overflow log entry.
            if (e.getErrorCode() == 209) {
                log.error(MOCA_RESULT_OVERFLOW + e.getErrorCode() + ": "
                    + "Received MocaResults set for command [" + command + "] exceeds row limit. "
                    + "Result set will be truncated.", e);

                throw e;
            } else {
                throw e;
            }
        } finally {
            // The timer stops whether or not the command failed. The row-count histogram is
            // updated only on success.
            timer.stop();
        }

        MocaCommandProbes.getResultHistogram().update(rs.getRowCount(), command);

        return rs;
    }

    /**
     * Gets the Java RF application form class name for the specified MTF application form id.
     * This provides the MTF server forms that have been defined in rf_frm_mst table and have
     * their form class defined at the time the MTF Server has been started to improve performance.
     *
     * @param strFormId - the unique application form id of the RF application form
     *
     * @return - returns a string representing the name of the Java RF application form class
     *   (empty string if the RF form id given can not be located within the cached map of
     *   application forms within this map)
     */
    public String getFormClass(String strFormId) {
        // Form IDs added to rf_frm_mst after start-up are not found; callers get "" rather than
        // null.
        String strFormClass = mapOfFormLogic.get(strFormId);
        if (strFormClass == null) {
            log.error("Java RF form class was not cached at the MTF server level in "
                    + "mapOfFormLogic for form ID [" + strFormId + "]");
            log.error("It is possible that the form class has not been defined in "
                    + "rf_frm_mst table or it has been defined after the MTF server has already "
                    + "been started.");

            strFormClass ="";
        }

        return strFormClass;
    }

    /**
     * Gets the number application form logic classes.
     *
     * @return - an int representing the number of defined form key-value pairs in the map
     */
    public int getFormCount() {
        // Counts distinct form IDs, which can be fewer than the rows logged in run() because
        // duplicates are skipped.
        return mapOfFormLogic.size();
    }

    /**
     * Gets the cached MCS configuration for the form, creating it if it doesn't exist yet or
     * filling its MLS catalog cache for the given locale, terminal type and add-on if needed.
     *
     * @throws XInvalidArg If any argument except varList is null or empty
     */
    public CMcsFormConfig getMcsConfig(
            IFrameworkSession fs,
            String localeId,
            String terminalType,
            String addonId,
            String frmId,
            Map<String, Integer> mapFormTags,
            String varList) {
        // varList is the only argument allowed to be null or empty.
        if (fs == null || localeId == null || localeId.length() == 0 ||
                terminalType == null || terminalType.length() == 0 ||
                addonId == null || addonId.length() == 0 ||
                frmId == null || frmId.length() == 0 ||
                mapFormTags == null) {
            throw new XInvalidArg("<INVALID METHOD ARGUMENTS> getMcsConfig()");
        }

        boolean formConfigAdded = false;
        // The cache is keyed by form ID alone, so varList is used only when the entry is first
        // created; later calls with another varList get the existing config.
        CMcsFormConfig mcsFormConfig = _mapMcsConfig.get(frmId);
        if (mcsFormConfig == null) {
            CMcsFormConfig newMcsFormConfig = new CMcsFormConfig(fs,
                    localeId, terminalType, addonId, frmId, mapFormTags, varList);
            // Two threads may both miss the get. putIfAbsent stores only one instance, and the
            // loser's freshly built config is dropped in favour of the stored one.
            mcsFormConfig = _mapMcsConfig.putIfAbsent(frmId, newMcsFormConfig);
            if (mcsFormConfig == null) {
                mcsFormConfig = newMcsFormConfig;
                formConfigAdded = true;
            }
        }

        // A config built by this call is taken to hold the catalog for these arguments already.
        // Only a reused config is checked and filled for this locale, terminal type and add-on.
        if (!formConfigAdded &&
                !mcsFormConfig.isMlsCatalogCached(localeId, terminalType, addonId)) {
            mcsFormConfig.fillMlsCatalogCache(localeId, terminalType, addonId, frmId, mapFormTags);
        }

        return mcsFormConfig;
    }

    /** 
     * Returns all of the device codes for current connected LUs listed in
     * the form: ''dev1'',''dev2''
     * 
     * @return all of the device codes, or null if there are none
     */ 
    private String getDeviceCodeList()
    {
        // The string is rebuilt only after a registration change has set the cache to null;
        // otherwise every timer run reuses it.
        if (_terminalSessionsPollList == null)
        {
            String separator = "";
            StringBuilder devCodeList = new StringBuilder(2);

            ReentrantReadWriteLock.ReadLock readLock = mapRegisteredTerminalSessionsLock.
                readLock();
            readLock.lock();
            try
            {
                for (String devCod : mapRegisteredTerminalSessions.keySet())
                {
                    if (devCod != null && devCod.length() > 0)
                    {
                        // Each code is wrapped in doubled single quotes because the whole list is
                        // embedded in a single-quoted argument of the message command. Example:
                        // codes A1 and B2 give ''A1'',''B2''.
                        String s = String.format("%s''%s''", separator, devCod);
                        devCodeList.append(s);
                        separator = ",";
                    }
                }

                // With no non-empty device codes the cache stays null. The timer then skips its
                // query, and the list is rebuilt on every call until a session registers.
                if (devCodeList.length() > 0)
                {
                    _terminalSessionsPollList = devCodeList.toString();
                }
            }
            finally
            {
                readLock.unlock();
            }
        }

        return _terminalSessionsPollList;
    }

    /**
     * Gets the time delay (from the start of the session-manager daemon startup)
     * for the startup of the task that waits for the RF message for user's device
     *
     * @return The delay for starting the RF message task timer
     */
    public long getMessageTaskDelay()
    {
        return rfMsgDelay;
    }

    /**
     * Sets the delay for starting the RF message task timer
     *
     * @param _rfMsgDelay   The numeric (long) value denoting the
     *                      number of milliseconds to delay the task after
     *                      the daemon startup
     */
    public void setMessageTaskDelay(long _rfMsgDelay)
    {
        rfMsgDelay = _rfMsgDelay;
    }

    /**
     * Gets the time period between successive executions of the RF message task
     *
     * @return The time period between successive executions of the RF message task
     */
    public long getMessageTaskPeriod()
    {
        return rfMsgPeriod;
    }

    /**
     * Sets the time period between successive executions of the RF message task
     *
     * @param _rfMsgPeriod  The numeric (long) value denoting the
     *                      number of milliseconds for the period between
     *                      successive executions of the task
     */
    public void setMessageTaskPeriod(long _rfMsgPeriod)
    {
        rfMsgPeriod = _rfMsgPeriod;
    }
    /**
     * Checks if session recovery is enabled for the MTF server.
     * @return True if session recovery is enabled, false otherwise
     */
    public Boolean isSessionRecoveryEnabled()
    {
        return _sessionRecoveryFlg;
    }

    /**
     * Sets session recovery enabled if the input param is true
     * @param sessionRecoveryFlg A Boolean value of whether session recovery is enabled or not
     */
    public void setSessionRecoveryEnabled(Boolean sessionRecoveryFlg)
    {
        _sessionRecoveryFlg = sessionRecoveryFlg;
    }

    /**
     * Gets the value of how long to wait for a user to wait before they should be docked/kicked
     * from the MTF server. This property has a default value of zero if it cannot be found from
     * MOCA.
     * @return The number of seconds to wait for a disconnection/time-out timer to expire
     */
    public int getSessionRecoveryTimeout()
    {
        return _recoveryTimeout;
    }

    /**
     * Sets the value of how long to wait for a disconnection/time-out timer to expire (in seconds)
     * @param recoveryTimeout Seconds to wait for a disconnection/time-out timer to expire.
     */
    public void setSessionRecoveryTimeout(int recoveryTimeout)
    {
        _recoveryTimeout = recoveryTimeout;
    }

    /**
     * Gets whether beeping is enabled
     * @return true if the beeping is enabled or false otherwise
     */
    public boolean isBeepingEnabled() {
        return _isBeepingEnabled;
    }
    /**
     * Sets whether or not beeping mechanism should be used.
     * @param enableBeepingFlg The new setting of beeping mechanism
     */
    public void setBeepingEnabled(boolean enableBeepingFlg) {
        _isBeepingEnabled = enableBeepingFlg;
    }

    /**
     * @return the _isBeepingSet
     */
    public boolean isBeepingSet() {
        return _isBeepingSet;
    }

    /**
     * @param val the _isBeepingSet to set
     */
    public void setBeepingSet(boolean val) {
        _isBeepingSet = val;
    }

    // Below this point are the properties used for throttling back on key pressing.
    public int getFormInteractionLimit()
    {
        return _formInteractionLimit;
    }

    /**
     * Gets the terminal.rightJustifyEntryFieldText setting from the daemon config file.
     */
    public String getJustifyEntryFieldText() {
        return justifyEntryFieldText;
    }

    public int getFormInteractionThresholdTime()
    {
        return _formInteractionThresholdTime;
    }

    public int getFormExceptionLimit()
    {
        return _formExceptionLimit;
    }

    public int getFormExceptionThresholdTime()
    {
        return _formExceptionThresholdTime;
    }

    /**
     * Reads the form throttling settings and fills in the settings of each listener.
     *
     * @param p A Properties class
     */
    private void processProperties(Properties p)  {
        String configValue;

        // Get the form interaction limit if it exists
        configValue = p.getProperty("terminal.formInteractionLimit");
        // Defaults: 5000 interactions within 10000 ms, and 10 form exceptions within 30000 ms.
        _formInteractionLimit = CMtfUtil.parseInteger(configValue, 5000,
                "Property terminal.formInteractionLimit");
        log.info(String.format("*** terminal.formInteractionLimit is set to [%s] ***",
                _formInteractionLimit));

        // Get the form interaction threshold if it exists
        configValue = p.getProperty("terminal.formInteractionThresholdTime");
        _formInteractionThresholdTime = CMtfUtil.parseInteger(configValue, 10000,
                "Property terminal.formInteractionThresholdTime");
        log.info(String.format("*** terminal.formInteractionThresholdTime is set to [%s] ms ***",
                _formInteractionThresholdTime));

        // Get the form exception limit if it exists
        configValue = p.getProperty("terminal.formExceptionLimit");
        _formExceptionLimit = CMtfUtil.parseInteger(configValue, 10,
                "Property terminal.formExceptionLimit");
        log.info(String.format("*** terminal.formExceptionLimit is set to [%s] ***",
                _formExceptionLimit));

        // Get the form exception threshold if it exists
        configValue = p.getProperty("terminal.formExceptionThresholdTime");
        _formExceptionThresholdTime = CMtfUtil.parseInteger(configValue, 30000,
                "Property terminal.formExceptionThresholdTime");
        log.info(String.format("*** terminal.formExceptionThresholdTime is set to [%s] ms ***",
                _formExceptionThresholdTime));

        // Get the justification text for the Enter field
        justifyEntryFieldText = p.getProperty("terminal.rightJustifyEntryFieldText");
        log.info(String.format("*** terminal.justifyEntryFieldText is set to [%s] ***",
                justifyEntryFieldText));

        Set<Map.Entry<String,String>> settings = SDaemonBootstrapper.getInstance().getTerminalSettings();

        // Names are not trimmed, so "telnet, ssh" yields keys prefixed " ssh.". A missing
        // listeners property throws here, which ends run() through its outer catch before any
        // connection is accepted.
        String[] listnames = p.getProperty("listeners").split(",");
        for (String listener : listnames) {
            // Settings from SDaemonBootstrapper overwrite any same-named per-listener value from
            // the file. Example: listeners "telnet,ssh" with a setting port=4550 give telnet.port
            // and ssh.port, both 4550.
            for (Map.Entry<String, String> s : settings) {
                String key = String.format("%s.%s", listener, s.getKey());
                p.put(key, s.getValue());
            }

            String key = String.format("%s.%s", listener, "ssh_banner_wait_time");
            String value = p.getProperty(key);
            // These defaults fill only keys still absent or empty after the bootstrapper settings
            // were applied.
            if (value == null || value.isEmpty()) {
                p.put(key, Integer.toString(15));
            }

            key = String.format("%s.%s", listener, "defaultNegotiationTimeout");
            value = p.getProperty(key);
            if (value == null || value.isEmpty()) {
                p.put(key, Integer.toString(1000));
            }
        }
    }

/**
 * This is the scheduled task for the 'RFMessage-Timer' started in run(). It runs the
 * 'check for messages' command for the device codes of the registered terminal sessions,
 * shuts down sessions that receive a shutdown message, queues the other messages and
 * removes acknowledged messages from the session queues.
 */
    class RFMessageTask extends TimerTask {
        private final Logger log = Logger.getLogger(RFMessageTask.class);
        @Override
        public void run() {
      	  // This catch around the whole body keeps the timer alive. An exception escaping a
      	  // java.util.Timer task ends the timer thread and cancels every later run.
      	  try {
            // Timer reuses one thread for every run, and the name is set again on each run.
            Thread.currentThread().setName("RFMessage-Timer");

            String cmd = null;
            // Null means no registered session. The task then returns before the query and also
            // before the acknowledged-message cleanup below.
            String devCodLst = getDeviceCodeList();
            if (devCodLst == null)
            {
                return;
            }
            MocaResults rs = null;

            try {
                cmd = "check for messages     "
                    + "where devcodlst = '" + devCodLst + "'"
                    + "      and wh_id = '" + getWarehouseId() + "'";

                // Execute the message check
                rs = executeCommand(cmd);

                while (rs.next()) {
                    int msgType = rs.getInt("msgtyp");
                    String msg = rs.getString("msg");
                    String msgId = rs.getString("msg_id");
                    String devCode = rs.getString("devcod");
                    Date expDte = rs.getDateTime("expdte");

                    // A row whose device has no registered session is only logged and not
                    // acknowledged.
                    ITerminalSession session = locateRegisteredTerminalSession(devCode);
                    if (session == null) {
                        log.error("Cannot push an RF message [msg_id: " + msgId + "] " +
                                "to non-existent client session [device code: " + devCode + "]");
                    }
                    else {
                        // Figure out the message type.
                        // Type 1 is a "shutdown immediately" request.
                        if (msgType == 1) // Kill the rf session for this client
                        {
                            log.info("Received RF shutdown message for [DEVICE CODE: " + devCode +
                                    "] [TERMINAL ID: " + session.getWorkstation().getTerminalId() +
                                    "]. Shutting down...");

                            // The shutdown is carried out even if acknowledging fails.
                            boolean ackStatus =
                                    session.acknowledgeMessage(devCode, msgId);
                            if (!ackStatus)
                            {
                                log.error("An attempt to acknowledge the shutdown message [" +
                                         msgId + "] in the database for device [" + devCode + "] " +
                                         "has failed due to an unexpected MocaException! " +
                                         "The MTF server must honor the SHUTDOWN request, " +
                                         "so the session thread will be interrupted " +
                                         "regardless of this. A possible side effect may be " +
                                         "that the session may be killed again if a user logs " +
                                         "back in, while the shutdown message hasn't expired " +
                                         "yet.");
                            }

                            session.shutdownAsync();

                            log.info(Thread.currentThread().getName() + " " +
                                     "thread finished notifying terminal session about shutdown " +
                                     "due to the received RF shutdown message for "
                                     + "[DEVICE CODE: " + devCode + "] " +
                                     "[TERMINAL ID: " + session.getWorkstation().
                                     getTerminalId() + "].");
                        }
                        else
                        {
                            // Not a shutdown message, so queue it up
                            // unless it is already queued
                            if (session.getMessageFromQueue(msgId) == null) {
                                // The same message ID can come back on later runs; the check above
                                // keeps it queued only once.
                                CRFMessage rfMsgRec =
                                        new CRFMessage(msg, msgType, expDte);

                                session.addMessageToQueue(msgId, rfMsgRec);
                            }
                        }
                    }
                }
            }
            catch (MocaException e) {
                // -1403 and 510 mean that no messages were found; ignore them
                if (e.getErrorCode() != -1403 &&
                    e.getErrorCode() != 510) {
                        log.error("<MOCA EXCEPTION OCCURRED> " + e.getMessage() + ". " +
                                        "COMMAND: '" + cmd + "'.", e);
                }
            }

            // Remove the messages which have been successfully
            // delivered to the clients.
            List<ITerminalSession> regTerminalSessions;
            // Sessions are copied under the read lock and cleaned outside it, so no session call
            // runs while the lock is held.
            ReentrantReadWriteLock.ReadLock readLock = mapRegisteredTerminalSessionsLock.
                readLock();

            readLock.lock();
            try
            {
                int count = mapRegisteredTerminalSessions.size();
                regTerminalSessions = new ArrayList<ITerminalSession>(count);
                regTerminalSessions.addAll(mapRegisteredTerminalSessions.values());
            }
            finally
            {
                readLock.unlock();
            }

            for (ITerminalSession session : regTerminalSessions)
            {
                if (session.getMessageQueueSize() > 0)
                {
                    session.removeAcknowledgedMessagesFromQueue();
                }
            }
      	  }
      	  catch (Exception e) {
      		  log.error("Exception thrown from RFMessage-Timer", e);
      	  }
        }
    }

    /**
     * Method to query the sessions (that are connected to the daemon) and check the validity.
     * If the session is valid the device code will be added to the active sessions.
     * Otherwise, the device code will be added to idle sessions. 
     * 
     * @return SessionInformation which contains the list of active and idle sessions
     */
    private SessionInformation getSessionInformation()  {
        ArrayList<String> ALactiveSessions = new ArrayList<String>();
        ArrayList<String> ALidleSessions = new ArrayList<String>();
        ReentrantReadWriteLock.ReadLock readLock = mapRegisteredTerminalSessionsLock.readLock();

        readLock.lock();                                                          
        try {
            // The read lock keeps registrations out while both lists are built.
            for (ITerminalSession session : mapRegisteredTerminalSessions.values()) {
                if (session.isValid()) {
                    ALactiveSessions.add(session.getWorkstation().getDeviceCode());
                }
                else {
                    ALidleSessions.add(session.getWorkstation().getDeviceCode());
                }
            }
        } finally
         {
            readLock.unlock();
        }

        return new SessionInformation(ALactiveSessions, ALidleSessions);
    }
   
    /**
     * Method to query the sessions (that are connected to the daemon) and check the validity.
     * This is a wrapper function that is responsible to ensure validity max(readThreshold).
     * If the query time is less than readThreshold then the last query will be returned.
     * The purpose of this method is to reduce the query size within time interval).
     * @param readThreshold - the maximum time interval in milliseconds for valid query 
     * @return SessionInformation which contains the list of active and idle sessions
     */
    public SessionInformation getSessionInformation(int readThreshold) {
        // The first call always refreshes, because the last read time starts at 0. Example: with
        // readThreshold 1000 and a refresh at time T, a call at T+400 returns the cached lists and
        // one at T+1000 refreshes. A threshold of 0 or less always refreshes.
        if ((System.currentTimeMillis() - _lastReadSessionInfoTime) < readThreshold) {
            return _lastSessionInfo;
        }
        else {
            _lastSessionInfo = getSessionInformation();
            _lastReadSessionInfoTime = System.currentTimeMillis();

            return _lastSessionInfo;
        }
    }
    
    /**
     * @return the singleton instance
     */
    public static CTerminalExecutive getInstance() {
        // The single instance is created at class initialization, and the constructor is private.
        return INSTANCE;
    }

    // MEMBER ATTRIBUTES

    private volatile boolean sboolStarting = false;
    /**
     * volatile, because other threads read these through isStartingUp, isShuttingDown and isReady.
     */
    private volatile boolean sboolStopping = false;
    private volatile boolean sboolStarted = false;

    /** An associative memory marker the cross-reference/store the device codes (as keys)
     *   with their ITerminalSession counter-parts for registered terminal sessions
     */
    private Map<String, ITerminalSession> mapRegisteredTerminalSessions;

    /** Read/Write policy lock for our live-session mapping
     */
    private final ReentrantReadWriteLock mapRegisteredTerminalSessionsLock = new ReentrantReadWriteLock();

    /** A cached string of all of the device codes of all the terminal sessions which are currently
     * connected via a ',' delimited string list.
     */
    private String _terminalSessionsPollList;

    private Thread threadDaemonMgr = null;
    /**
     * volatile: written by shutdown() on the caller's thread and read by the manager thread's wait
     * loop.
     */
    private volatile boolean boolMustTerminate = false;
    /**
     * Used only for the wait/notify handshake between shutdown() and the manager thread.
     */
    private Object terminateLock = new Object();
    private String daemonConfigFile;
    private String strInstanceName;
    private String strCustomResources;

    private int intDebugRow;
    private int intDebugCol;

    private String vendorName;

    /**
     * Warehouse instance the daemon serves connections for.
     */
    private String warehouseId;

    /**
     * The MOCA connection string (host:port) used by the daemon.
     */
    private String _mocaConnString;

    /**
     * The inquire string that will be sent to the connecting clients
     */
    private String vendorEnqStr;

    /**
     * The expected response from the clients
     */
    private String vendorResponse;

    /**
     * The time to wait for a response from the clients
     */
    private int vendorRespTime;

    /**
     * The default Locale id (MTFLOC) to assign to each connected terminal
     * if each terminal has LOCALE_ID column empty or unassigned (null) in the
     * rf_term_mst table
     */
    private String defaultLocaleId;

    //==================================================================
    // Maps each upper-cased terminal ID to a map of its predefined values:
    //    - display width
    //    - display height
    //    - terminal type
    //    - device code
    //    - locale ID
    //==================================================================
    private Map<String, Map<String, String>> mapDefinedTerminals; // Map of defined terminals

    /**
     * The MOCA connection dedicated to the daemon thread.
     */
    private MocaConnection daemonMocaConnection;

    /**
     * A map used to get the application form class name.
     * This provides the MTF server forms that have been defined in rf_frm_mst table
     * and have their form class defined at the time the MTF Server has been started
     * to improve performance.
     */
    private Map<String,String> mapOfFormLogic;

    /** Cache of the MCS form configurations, keyed by form ID.
     */
    private ConcurrentMap<String, CMcsFormConfig> _mapMcsConfig;

  /**
   * It is used for controlling the delay to be passed in the TimerTask.schedule() method.
   * The number indicates the number of milliseconds to delay the task after the daemon start-up
   */
    private long rfMsgDelay;

  /**
   * It is used for controlling the period to be passed in the TimerTask.schedule() method.
   * The number indicates the number of milliseconds for successive execution of the task
   */
    private long rfMsgPeriod;

    /**
     * A flag indicating whether session recovery functionality should be set.
     *  This value is retrieved only once from the database when the daemon initializes.
     */
    private Boolean _sessionRecoveryFlg;

    /**
     * The session recovery timeout in seconds.
     */
    private int _recoveryTimeout;

    /**
     * Whether or not beeping should be used
     */
    private boolean _isBeepingEnabled;

    /**
     * Flag that indicates if the beeping value has been set.
     * We will use this to see if the option was passed in.
     */
    private boolean _isBeepingSet;

    /**
     * Number of times user enters a field or hit an action key within the time
     * interval, set by formInteractionThresholdTime.
     */
    private int _formInteractionLimit;

    /**
     * the amount of time (in milliseconds) user can interact with a given form
     * without exceeding formInteractionLimit.
     */
    private int _formInteractionThresholdTime;

    /**
     * Number of form exceptions allowed within the time interval, set by
     * formExceptionThresholdTime.
     */
    private int _formExceptionLimit;

    /**
     * the amount of time (in milliseconds) within which a given form may not exceed
     * the formExceptionLimit.
     */
    private int _formExceptionThresholdTime;

    /**
     * Marks the last time in milliseconds that the list of sessions that are connected to the
     * daemon was queried.
     */
    private long _lastReadSessionInfoTime;

    /**
     * The terminal.rightJustifyEntryFieldText setting
     */
    private String justifyEntryFieldText;
    /**
     * List of last session list of live sessions and idle ones.
     */
    private SessionInformation _lastSessionInfo;

    /** Key fields for the {@link #mapDefinedTerminals}
     */
    public static final String DISPLAY_WIDTH = "DISPLAY WIDTH";
    public static final String DISPLAY_HEIGHT = "DISPLAY HEIGHT";
    public static final String TERMINAL_TYPE = "TERMINAL TYPE";
    public static final String DEVCOD = "DEVICE CODE";
    public static final String LOCALE_ID = "LOCALE ID";

    private static final String MOCA_RESULT_OVERFLOW = "<MOCA RESULT SET TRUNCATED> ";

    /**
     * The one and only instance of this class
     */
    private static final CTerminalExecutive INSTANCE = new CTerminalExecutive();

    /**
     * Declared after INSTANCE, so it is still null while the constructor runs during class
     * initialization; the constructor must not log.
     */
    private final static Logger log = Logger.getLogger(CTerminalExecutive.class);
}
