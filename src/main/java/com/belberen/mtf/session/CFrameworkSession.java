package com.belberen.mtf.session;

import com.belberen.mad.client.MadTimerContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaInterruptedException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.client.ConnectionUtils;
import com.belberen.moca.client.MocaConnection;
import com.belberen.mtf.MtfInterruptedException;
import com.belberen.mtf.behavior.play.Player;
import com.belberen.mtf.behavior.record.Recorder;
import com.belberen.mtf.daemon.ADaemonBootstrapper;
import com.belberen.mtf.daemon.SDaemonBootstrapper;
import com.belberen.mtf.entities.CRFMessage;
import com.belberen.mtf.entities.CVarIdn;
import com.belberen.mtf.entities.workstations.IWorkstation;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.logging.LoggingException;
import com.belberen.mtf.logging.SessionTraceAppender;
import com.belberen.mtf.logging.TraceState;
import com.belberen.mtf.logging.TraceUtils;
import com.belberen.mtf.probes.moca.MocaCommandProbes;
import com.belberen.mtf.terminal.executive.CTerminalExecutive;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

public class CFrameworkSession implements IFrameworkSession {
    private volatile boolean isSessionValid;
    private MocaConnection mocaConn;
    private Map<String, String> envmap;
    private String mocaHost;
    private String charset;
    private Map<String, String> globalMap;
    private Map<String, Object> globalObjMap;
    private Map<String, List<CVarIdn>> varIdnMap;
    private Recorder rec;
    private Player play;
    private boolean recording;
    private boolean playing;
    private boolean pauseEnabled;
    private String filename;
    private boolean sessionTracingEnabled;
    private TraceState traceState;
    private String formCaptureLevel;
    private volatile boolean _isConnectionSwitched;
    private int _daysToPasswordExpiration;
    private long _interactionTimestamp;
    private AtomicBoolean _traceEnableRequested = new AtomicBoolean();
    private AtomicBoolean _traceDisableRequested = new AtomicBoolean();
    private String _externalRequestTraceFileName;
    
    private String _lastCommandExec;
    private long _lastExecutionTimestamp;
    
    private MocaResults globalMocaResults;
    private MocaException globalMocaEx;
    /** Use of into vars is deprecated */
    @Deprecated
    private List<String> globalIntoVar;

    private IWorkstation associatedWorkstation;

    private long rfMessagePeriod;

    private Map<String, CRFMessage> mapMessageQueue;

    public static final String MOCA_ERR = "<RAISING MOCA ERROR> ";
    public static final String MOCA_UNABLE_2_CONNECT = "<MOCA ERROR - UNABLE TO CONNECT> ";
    public static final String MOCA_EXEC = "<MOCA - EXECUTING COMMAND> ";
    public static final String MOCA_DONE = "<MOCA - EXECUTED COMMAND> ";
    public static final String MOCA_STACK = "<MOCA - Execution Context> ";
    public static final String INTO_VARS_PARSED = "<INTO VARS - PARSED> ";
    public static final String MOCA_CMD_INTO_VARS = "<MOCA COMMAND - INTO VARS DETECTED> ";

    private static final Logger log = Logger.getLogger(CFrameworkSession.class);

    private static class Bookmark {
    	public Bookmark(MocaResults _rs, List<String> _intoVars) {
    		rs = _rs;
    		intoVars = _intoVars;
    	}
    	
    	private MocaResults rs;
        private List<String> intoVars;
    }
    
    private Map<String, Bookmark> sessBookmarks;

    /**
     * Creates a CSession object with the specified MOCA host for connection.
     * 
     * @param host
     *            MOCA host for connection (host:port)
     */
    public CFrameworkSession(String host) {
        isSessionValid = false;
        mocaHost = host;
        envmap = new HashMap<String, String>();
        globalMap = new HashMap<String, String>();
        globalObjMap = new HashMap<String, Object>();
        varIdnMap = new HashMap<String, List<CVarIdn>>();
        sessBookmarks = new HashMap<String, Bookmark>();
		mapMessageQueue = new LinkedHashMap<String, CRFMessage>();

		sessionTracingEnabled = false;
		traceState = null;
        formCaptureLevel = "";
		_isConnectionSwitched = false;
		// -1 means no expiration data has been read yet.
		_daysToPasswordExpiration = -1;
        
        try {
			// When no terminal executive is available, the message period falls back to 0.
			final CTerminalExecutive executive = (CTerminalExecutive) SDaemonBootstrapper.getInstance().getExecutive("Terminal");
        	rfMessagePeriod = executive.getMessageTaskPeriod();
        } catch (Exception e) {
        	rfMessagePeriod = 0;
        }
    }

    public CFrameworkSession() {
        this(null);
    }

    /**
     * Determines whether or not this session is considered valid.
     * 
     * @return TRUE if the session is valid, FALSE otherwise
     */
    @Override
    public boolean isValid() {
        return isSessionValid;
    }

    /**
     * Returns the workstation associated to this session.
     * 
     * @return the associated workstation
     */
    @Override
    public IWorkstation getWorkstation() {
        return associatedWorkstation;
    }

    /**
     * Sets the workstation associated to this session.
     * 
     * @param _ws workstation associated to switch to
     */
    @Override
    public void setWorkstation(IWorkstation _ws) {
		associatedWorkstation = _ws;
	}

    /**
     * Returns the address for the MOCA host connected to when the connection is
     * created.
     * 
     * @return MOCA host address
     */
    @Override
    public String getMocaHost() {
        return mocaHost;
    }

    /**
     * Sets the FQN for the MOCA host connected to when the connection is
     * created.
     * 
     * @param hostName
     *            MOCA host address
     */
    @Override
    public void setMocaHost(String hostName) {
        this.mocaHost = hostName;
    }

    /**
     * Returns the map containing environmental variables for this session.
     * 
     * @return map of environmental variables associated with this session
     */
    @Override
    public Map<String, String> getMocaEnvMap() {
        return envmap;
    }

    /**
     * Sets the map of environmental variables for this session.
     * 
     * @param envMap
     *            MOCA environment map to store environmental variables
     */
    @Override
    public void setMocaEnvMap(Map<String, String> envMap) {
        envmap = envMap;
    }

    /**
     * Sets the MOCA environment after connection has already been made with the
     * MOCA host. This will override any environmental variables that were
     * initially set up when the connection was created.
     */
    @Override
    public void setMocaEnvironment() {
        // Requires createConnection to have been called first; the whole environment map is sent
        // each time.
        mocaConn.setEnvironment(envmap);
    }

    /**
     * Returns the charset associated with this session.
     * 
     * @return charset associated with this session
     */
    @Override
    public String getCharset() {
        return this.charset;
    }

    /**
     * Sets the charset to be associated with this session.
     * 
     * @param charset
     *            string value to represent the charset
     */
    @Override
    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * Creates a MOCA connection with the preset MOCA host (for this
     * Session), using a null set of environmental variables, and the JVM's
     * default character set.
     * 
     * @throws MocaException
     *             Exception that is thrown when an error occurs while trying to
     *             establish a connection with the server.
     */
    @Override
    public void createConnection() throws MocaException {
        createConnection(mocaHost);
    }

    /**
     * Creates a MOCA connection with the preset MOCA host, using a null set of
     * environmental variables, and the JVM's default character set.
     * 
     * @param host
     *            MOCA host for connection
     * @throws MocaException
     *             Exception that is thrown when an error occurs while trying to
     *             establish a connection with the server.
     */
    @Override
    public void createConnection(String host) throws MocaException {
        createConnection(host, null, null);
    }

    /**
     * Creates a MOCA connection with the preset MOCA host, using a null set of
     * environmental variables, and the specified character set.
     * 
     * @param host
     *            MOCA host for connection
     * @param charset
     *            character set (e.g., UTF-8, US-ASCII, etc)
     * @throws MocaException
     *             Exception that is thrown when an error occurs while trying to
     *             establish a connection with the server.
     */
    @Override
    public void createConnection(String host, String charset)
            throws MocaException {
        createConnection(host, null, charset);
    }

    /**
     * Creates a MOCA connection with the preset MOCA host, using the passed in
     * set of environmental variables, and the specified character set.
     * 
     * @param host
     *            MOCA host for connection
     * @param env
     *            set of environmental variables (i.e., LOCALE_ID)
     * @param charset
     *            character set (i.e., UTF-8, US-ASCII, etc)
     * @throws MocaException
     *             Exception that is thrown when an error occurs while trying to
     *             establish a connection with the server.
     */
    @Override
    public void createConnection(String host, Map<String, String> env,
            String charset) throws MocaException {
        try {
            log.info("Creating client connection to MOCA-NG...");
            mocaConn = ConnectionUtils.createConnection(host, env);
        } catch (MocaException ex) {
            log.error(MOCA_ERR + ex.getErrorCode() + " : " + ex.getMessage());
            // A new exception carrying the same code and message is thrown.
            throw new MocaException(ex.getErrorCode(), ex.getMessage(), ex
                    .fillInStackTrace());
        }
    }

    /**
     * Sets the auto commit flag
     * 
     * @param flag
     * @throws MocaException
     */
    @Override
    public void setAutoCommit(boolean flag) throws MocaException {
        mocaConn.setAutoCommit(flag);
    }

    /**
     * Issues a login user command to the MOCA connection following the creation
     * of a connection.
     * 
     * @param user
     *            user id to use for logging into MOCA connection
     * @param password
     *            password for the MOCA login command
     * @return 0 if the login succeeded, otherwise an error code
     */
    @Override
    public int doLogin(String user, String password) {
        // Single quotes are doubled because the values are placed inside quoted literals of the
        // MOCA command, e.g. O'Neil becomes O''Neil.
        String safeUser = user.replace("'", "''");
        String safePassword = password.replace("'", "''");
        MocaResults rs = null;
        String locale = "";
        boolean isPasswordExpireEnabled = false;
        // Starts as "RF". The first addon row returned is appended after a comma, for example
        // "RF,A1". Any further rows are ignored.
        String addonID = "RF";

        try {

            rs = this.executeCommand("login user " + "    where usr_id   = '"
                    + safeUser + "'" + "      and usr_pswd = '" + safePassword
                    + "'");

            if (rs.next()) {

                isPasswordExpireEnabled = rs.getBoolean("pswd_expir_flg");
				if (isPasswordExpireEnabled) {
					// Read only when expiration is enabled. Otherwise the field keeps its earlier
					// value, which is -1 on a new session.
					_daysToPasswordExpiration = rs.getInt("pswd_expir");
				}
                locale = rs.getString("locale_id");
                if (locale == null) {
                    locale = "US_ENGLISH";
                }

                String sessionKey = rs.getString("session_key");
                if (sessionKey == null) {
                    sessionKey = "";
                }

                String userId = rs.getString("usr_id");

                // The environment is pushed to the connection before the addon lookup, so that
                // command and every later one run with the logged-in user, locale and session key.
                this.getMocaEnvMap().put("LOCALE_ID", locale);
                this.getMocaEnvMap().put("USR_ID", userId);
                this.getMocaEnvMap().put("SESSION_KEY", sessionKey);
                this.getMocaEnvMap().put("APPL_ID", "MTF");

                this.setMocaEnvironment();

                // Get the Add-on for this user
                rs = this.executeCommand("get addon_id     where usr_id   = '"
                        + escapeQuotes(userId) + "'");
                if (rs.next()) {
                    addonID += "," + rs.getString("addon_id");
                }

                this.getMocaEnvMap().put("ADDON_ID", addonID);
                this.setMocaEnvironment();

                // Set Global Variables with the retrieved values of Locale ID,
                // User ID, Session Key and the Add-ons
                this.setGlobalVar("LOCALE_ID", locale);
                this.setGlobalVar("USR_ID", userId);
                this.setGlobalVar("SESSION_KEY", sessionKey);
                this.setGlobalVar("ADDON_ID", addonID);
                this.setGlobalVar("APPL_ID", "MTF");

                // Load the list of field identifiers
                varIdnMap.clear();
                getFieldIdentifiers();
            }

        } catch (MocaException e) {
            log.error("Login Failed!", e);
            return e.getErrorCode();
        }

        String yesChar = null;
        String noChar = null;
        // When both configured response characters are letters or digits, they are used, and the
        // locale lookup is skipped entirely.
        if (Character.isLetterOrDigit(ADaemonBootstrapper.getYesResponseChar()) && Character
                .isLetterOrDigit(ADaemonBootstrapper.getNoResponseChar())) {
            this.setGlobalVar("Y_RESP_CHAR", Character.toString(ADaemonBootstrapper.getYesResponseChar()));
            this.setGlobalVar("N_RESP_CHAR", Character.toString(ADaemonBootstrapper.getNoResponseChar()));
        } else {
            // Retrieve the bool true and false chars of the user
            try {
                rs = null;
                rs = this
                        .executeCommand("get locale information     where locale_id = '"
                                + escapeQuotes(locale) + "'");
                rs.next();

                yesChar = rs.getString("bool_t_char");
                if (yesChar != null && !yesChar.isEmpty()) {
                    this.setGlobalVar("Y_RESP_CHAR", yesChar);
                } else {
                    this.setGlobalVar("Y_RESP_CHAR", "Y");
                }

                noChar = rs.getString("bool_f_char");
                if (noChar != null && !noChar.isEmpty()) {
                    this.setGlobalVar("N_RESP_CHAR", noChar);
                } else {
                    this.setGlobalVar("N_RESP_CHAR", "N");
                }
            } catch (MocaException e) {
                log.error(
                        "Could not retrieve 'Y' and 'N' response chars. The system "
                                + "will use the default values specified for 'US_ENGLISH' locale.",
                        e);
                // When the lookup fails, login still succeeds with "Y" and "N".
                this.setGlobalVar("Y_RESP_CHAR", "Y");
                this.setGlobalVar("N_RESP_CHAR", "N");
            }

        }

        // The session is marked valid before the expiration checks, so the codes 1014 and 1099 are
        // returned for a session that is already usable.
        isSessionValid = true;
        
        // 1014 means expiration is enabled and the server reported a negative number of days.
        if (isPasswordExpireEnabled && _daysToPasswordExpiration < 0) {
        	return 1014;
        }
        // 1099 means the password is within the warning window defined by policy.
        if (isPasswordExpireEnabled && isPasswordInExpireWarningWindow(_daysToPasswordExpiration)) {
        	return 1099;
        }
        
        return 0;
    }

    
    /**
     * Issues an authenticate command to the MOCA connection using the user and
     * password information passed in. The currently active session must be
     * authenticated or an exception will be thrown.
     * 
     * @param user
     *            user id to use for logging into MOCA connection
     * @param password
     *            password for the MOCA login command
     * @return 0 if the login succeeded, otherwise an error code
     */
    @Override
    public int doAuthenticate(String user, String password) {
        String safeUser = user.replace("'", "''");
        String safePassword = password.replace("'", "''");
        boolean isPasswordExpired = false;

        try {

            MocaResults rs = this
                    .executeCommand("login user " + "    where usr_id   = '"
                            + safeUser + "'" + "      and usr_pswd = '"
                            + safePassword + "'");

            if (rs.next()) {

                // pswd_expir is read without checking pswd_expir_flg; any negative value leads to
                // the 1014 return below. Only the session key is refreshed; user, locale and addon
                // stay as set at login.
                isPasswordExpired = rs.getInt("pswd_expir") < 0;

                String sessionKey = rs.getString("session_key");
                if (sessionKey == null) {
                    sessionKey = "";
                }

                this.getMocaEnvMap().put("SESSION_KEY", sessionKey);

                this.setMocaEnvironment();

                // Set Global Variables with the new session key
                this.setGlobalVar("SESSION_KEY", sessionKey);
            }

        } catch (MocaException e) {
            log.error("Authenticate Failed!", e);
            return e.getErrorCode();
        }

        if (isPasswordExpired) {
        	return 1014;
        }
        
        return 0;
    }

    /**
     * Issues a logout command against this MOCA connection.
     * 
     * @return 0 if the logout succeeded, otherwise an error code
     */
    @Override
    public int doLogout() {
        try {

            this.executeCommand("logout user");

            // Reset the Moca environment variables in Moca Environment object,
            // which will be used to pass the environment variables to the server
            this.getMocaEnvMap().put("LOCALE_ID", "US_ENGLISH");
            this.getMocaEnvMap().remove("USR_ID");
            this.getMocaEnvMap().remove("SESSION_KEY");
            this.getMocaEnvMap().remove("ADDON_ID");
            this.getMocaEnvMap().remove("APPL_ID");
            this.setMocaEnvironment();
            
            // Retrieve the terminal locale after logout of the user session
            MocaResults rs = null;
            rs = this.executeCommand("list rf terminals     where term_id = '" 
                    + escapeQuotes(getGlobalVar("TERM_ID")) + "'");
            // The null check covers the case where executeCommandPrivate swallowed error 821 or
            // 822.
            if (rs != null && rs.next()) {
            	this.setGlobalVar("LOCALE_ID", rs.getString("locale_id"));
            } else {
            	this.setGlobalVar("LOCALE_ID", "US_ENGLISH");
            }

            this.setGlobalVar("USR_ID", "");
            this.setGlobalVar("SESSION_KEY", "");
            this.setGlobalVar("ADDON_ID", "");
            this.setGlobalVar("APPL_ID", "");

        } catch (MocaException e) {
            return e.getErrorCode();
        }

        // Reached only when every command succeeded. On any MOCA error the session keeps its valid
        // flag and the error code is returned.
        isSessionValid = false;

        return 0;
    }

    /**
     * Issues a Moca change user password command for the specified user with
     * the specified passwords. The user id is resolved by either usr_id or
     * login_id and piped into the change user password command.
     * 
     * @param usrId
     *            Moca userId.
     * @param oldPwd
     *            Old password for the Moca user.
     * @param newPwd
     *            New password for the Moca user.
     * 
     * @return 0 if the change was succeeded, otherwise an error code.
     */
    @Override
    public int changePassword(String usrId, String oldPwd, String newPwd) {

        try {
            // Look up the user by usr_id or login_id
            this.executeCommand("[select usr_id " + "   from les_usr_ath "
                    + "  where (usr_id  = '" + escapeQuotes(usrId) + "'"
                    + "     or login_id = '" + escapeQuotes(usrId) + "')] "

                    // Now we pipe the output of that command to the arguments
                    // of the change user password command
                    + "| " + "change user password "
                    + "    where usr_id   = @usr_id " + "      and old_pswd = '"
                    + escapeQuotes(oldPwd) + "'" + "      and new_pswd = '" + escapeQuotes(newPwd) + "'");
        } catch (MocaException e) {
            return e.getErrorCode();
        }
        return 0;
    }

    /**
     * Doubles single quotes so the value can be embedded in a quoted literal.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Executes a DSQL MOCA command against the MOCA connection.
     * 
     * @param command
     *            MOCA command to execute
     * @return results of the Moca command
     * @throws MocaException
     */
    @Override
    public MocaResults executeDSQL(String command) throws MocaException {
        // initialize some local variables for this call
        globalMocaEx = new MocaException(0);
        // globalMocaEx was just reset to code 0, so after a successful call getGlobalMocaException
        // reports 0 and not an earlier failure. Into vars must be parsed before preProcessMcmd
        // runs, because that step removes them from the command.
        globalIntoVar = new ArrayList<String>();

        // parse out any into vars from the given command
        globalIntoVar = parseIntoVars(command);

        // need to strip out the into clause or will cause error
        command = this.preProcessMcmd(command);

        try {
            globalMocaResults = executeCommandPrivate(command);
        } catch (MocaException ex) {
            // The failure is stored before it is rethrown, so getGlobalMocaException shows the
            // last DSQL error. globalMocaResults keeps its previous value when a call fails.
            globalMocaEx = ex;
            throw globalMocaEx;
        }
        return globalMocaResults;
    }

    /**
     * Executes the given command against the MOCA connection.
     * 
     * @param command
     *            MOCA command to execute
     * @return results of the given MOCA command
     * @throws MocaException
     */
    @Override
    public MocaResults executeCommand(String command) throws MocaException {
        return executeCommandPrivate(command);
    }

    /**
     * Private implementation of executing a Moca command. Prevents overriding
     * by extending classes.
     */
    private MocaResults executeCommandPrivate(String command)
            throws MocaException {

        // Code 202 is raised when no connection has been created, before anything is traced or
        // timed.
        if (mocaConn == null) {
            log
                    .trace("[Moca Connection has not yet been initalized]");
            throw new MocaException(202,
                    "Moca Connection has not yet been initalized");
        }

        MocaResults rs = null;
		
		boolean traceEnabled = log.isTraceEnabled();
		boolean execFailure;
		
		// Retry loop. It runs again only after error 523 while SESSION_KEY is non-empty. The key
		// is cleared before handleExpiredSession() is called, so the retry succeeds only if that
		// hook stores a new key. With the default no-op hook, a second 523 finds an empty key and
		// the exception is rethrown, so there is at most one retry.
		do {
			execFailure = false;
			try {
				if(traceEnabled) {
					// Stays empty if masking fails part way, so the trace then shows an empty
					// command rather than a partly masked one.
					String cmdTrace = "";
					// Mask passwords before tracing; if masking fails nothing of the command is traced.
					try {
						StringBuilder buffer = new StringBuilder();
						// Each match of _PATTERN_PWD is any name ending in "pswd"
						// (case-insensitive) followed by "= '...'". Group 1 is the quoted text,
						// and a doubled quote inside it counts as part of the value. For example,
						// "old_pswd = 'a''b'" is traced as "old_pswd = '*****'", and every such
						// clause in the command is masked.
						Matcher m = _PATTERN_PWD.matcher(command);
						boolean result = m.find();
						int nextCharPos = 0;
						while(result) {
							MatchResult mr = m.toMatchResult();
							buffer.append(command.substring(nextCharPos, mr.start(1)));
							buffer.append("*****");
							nextCharPos = mr.end(1);
							result = m.find();
						}
						buffer.append(command.substring(nextCharPos));
						cmdTrace = buffer.toString();
					} catch (IndexOutOfBoundsException ob) {
						log.error("<POSSIBLE SECURITY CONCERN> Unable to hide all passwords");
					}
					log.trace(MOCA_EXEC + "*** " + cmdTrace + " ***");
				}
				
				// Use timer context to ensure that even connection errors are recorded.
	            MadTimerContext timer = MocaCommandProbes.getTimer().time(command);
	            try {
	            	// Update the session statistics fields
	            	_lastExecutionTimestamp = System.currentTimeMillis();
	            	_lastCommandExec = command;
	            	
	                rs = mocaConn.executeCommand(command);
	            } finally {
	                timer.stop();
	            }
	            
	            MocaCommandProbes.getResultHistogram().update(rs.getRowCount(), command);
	            
	            if(traceEnabled) {
	                log.trace(MOCA_DONE + "*** RETURNING " + rs.getRowCount() + " Row(s) ***");
	            }
	
	        } catch (MocaInterruptedException mie) {
	            // Interruption is turned into MtfInterruptedException and is never retried or
	            // mapped by error code.
	            throw new MtfInterruptedException(mie.getMessage(), mie);
	        } catch (MocaException ex) {
	            
	            log.trace(MOCA_ERR + ex.getErrorCode() + " : " + ex.getMessage());
                Throwable t = ex.fillInStackTrace();
                log.trace("Exception caused by " + t.getStackTrace()[2]);
	
				switch (ex.getErrorCode()) {
					// A 510 is replaced by a plain NotFoundException, so the server's message and
					// the original exception are not passed on to the caller.
					case 510:
						throw new NotFoundException();
					case 523:
						// Handle expired session path
						String sessionKey = getGlobalVar("SESSION_KEY");
			            boolean validSessionKey = (sessionKey != null && sessionKey.length() > 0);
			            if(validSessionKey) {
			            	execFailure = true;
			            	// Reset the session key, let the session re-authenticate and retry
			            	setGlobalVar("SESSION_KEY", "");
			            	handleExpiredSession();
			            } else {
					        throw ex;
			            }
						break;
					// Errors 821 and 822 are swallowed. The loop ends and the method returns null
					// because rs was never assigned, so callers must allow a null result even
					// though no exception was raised.
					case 821:
					case 822:
						break;
					default:
						throw ex;
	            }
	        }
		} while(execFailure);
        
        return rs;
    }
    
    /**
     * This gets called if the session is invalid, and is usually called on
     * a reconnect. This method should reauthenticate the session.
     */
    protected void handleExpiredSession() {
        // do nothing in default, this is probably not authenticating
    }

    /**
     * Returns the MOCA MLS text associated with the passed in MLS value, using
     * the default "LES" FRM_ID.
     * 
     * @param _strMlsId
     *            MLS ID used to look up in the MOCA MLS catalog
     * 
     * @return MLS text from the MOCA MLS catalog corresponding to the passed in
     *         MLS ID
     */
    @Override
    public String getMlsCatalogEntry(String _strMlsId) {
        return getMlsCatalogEntry(null, _strMlsId, 0);
    }

    /**
     * Returns the entry from the MOCA MLS catalog with the passed in FRM_ID and
     * matching MLS ID which is no longer than the specified width.
     * 
     * @param _strFrmId
     *            FRM_ID corresponding to a entry in the MOCA MLS catalog
     * @param _strMlsId
     *            MLS ID used to look up in the MOCA MLS catalog
     * @param _width
     *            if specified non-zero then the MLS Text must be no longer than
     *            the specified length
     * @return MLS text from the MOCA MLS catalog corresponding to the passed in
     *         FRM_ID and MLS ID that is no longer than width length if not zero
     */
    @Override
    public String getMlsCatalogEntry(String _strFrmId, String _strMlsId,
            int _width) {

        // A null or empty MLS ID is rejected with XInvalidArg, unlike the other failures here,
        // which fall back to returning the ID itself.
        if (_strMlsId == null || _strMlsId.length() == 0) {
            throw new XInvalidArg("Invalid MLS ID passed in!");
        }

        // get some default values

		String strLocaleId = getGlobalVar("LOCALE_ID");
		String strAddonId = getGlobalVar("ADDON_ID");

        // Without a session locale, the terminal executive's default is used. If that default
        // cannot be obtained, the MLS ID itself is returned.
        if (strLocaleId == null) {
        	try {
            		final CTerminalExecutive executive = (CTerminalExecutive) SDaemonBootstrapper.getInstance().getExecutive("Terminal");
                    strLocaleId = executive.getDefaultLocaleId();	
			} catch (MtfInterruptedException e) {
				throw e;
        } catch (Exception e) {
                log.error("Failed to get the default locale id", e);
            return _strMlsId;
            }
            if (strLocaleId == null || strLocaleId.length() == 0) {
                log
                        .error("<INVALID LOCALE ID - getMlsCatalogEntry()> "
                                + "*** Could not determine MLS TEXT for "
                                + "the passed in MLS ID because of "
                                + "invalid Locale ID for this connection. "
                                + "Returning the value of MLS ID '" + _strMlsId
                                + "' to the caller. ***");
                return _strMlsId;
        }
        }

		if (strAddonId == null || strAddonId.isEmpty()) {
			strAddonId = "RF";
		}

        // An empty or null form ID means the "LES" form.
        if (_strFrmId == null || _strFrmId.length() == 0)
            _strFrmId = "LES";

        // lookup the value of the MLS ID passed in against the MOCA MLS Catalog
        MocaResults rs = null;
        String defaultMlsText = null;
        try {
            rs = executeCommand("get rdt mls catalog  where mls_id = ['"
                    + escapeQuotes(_strMlsId.trim()) + "'] " + "   and prod_id = '"
                    + "WM" + "'" + "   and addon_id = '"
                    + "RF" + "'" + "   and locale_id = '"
                    + escapeQuotes(strLocaleId) + "'" + "   and frm_id = '" + escapeQuotes(_strFrmId) + "';");
            
            // The first row for the requested form whose text fits the width is returned at once.
            // A width of 0 means no limit; with width 10, "Location" (8 characters) fits. Only the
            // first fitting "LES" row is kept as the fallback.
            while (rs.next()) {
                String frmId = rs.getString("frm_id");
                String mlsText = rs.getString("mls_text");
                if (frmId.equals(_strFrmId)) {
                    // we found a FRM_ID that matches the one passed in, make
					// sure it also matches the maximum length specified (if
					// exists)
                	if (_width == 0 || _width >= mlsText.length()) {
						return mlsText;
					}
                } else if (frmId.equals("LES") && defaultMlsText == null) {
					// we found a "LES" FRM_ID, we will use this as last resort
					// but only if specified length item..
                	if (_width == 0 || _width >= mlsText.length()) {
						defaultMlsText = mlsText;
                }
            }
        }

        } catch (MocaException e) {
            // A failed lookup is only logged, and the result falls through to the MLS ID.
            log.info("MOCA Exception (" + e.getErrorCode() + ") - "
                    + e.getMessage());
        }

        // If no row fits, the MLS ID itself is returned.
        if (defaultMlsText == null)
            return _strMlsId;
        else
            return defaultMlsText;
    }

    /**
     * Returns a map of the session variables with global visibility.
     * 
     * @return global variable map associated with the session
     */
    @Override
    public Map<String, String> getGlobalMap() {
        return globalMap;
    }

    /**
     * Returns the object map of the session variables with global visibility.
     * 
     * @return global object map associated with the session
     */
    @Override
    public Map<String, Object> getGlobalObjMap() {
        return globalObjMap;
    }

	/**
	 * Sets an object map entry for the session variables with global
	 * visibility.
	 * 
	 * @param key
	 *            the key value for the entry needed
	 * @param value
	 *            the object being stored
	 */
	@Override
	public void setGlobalObjMap(String key, Object value) {
		globalObjMap.put(key, value);
	}
    
    /**
     * Returns the specific global variable associated with session variables
     * for this framework session.
     * 
     * @param _globalName
     *            the name of the global variable
     * @return the global variable associated with this session
     */
    @Override
    public String getGlobalVar(String _globalName) {
        return globalMap.get(_globalName);
    }

    /**
     * Sets a specific global variable associated with session variables for
     * this framework session.
     * 
     * @param _globalName
     * @param _globalValue
     */
    @Override
    public void setGlobalVar(String _globalName, String _globalValue) {
        globalMap.put(_globalName, _globalValue);
    }

    /**
     * Returns a list of all of the varIdn registered for this connection.
     * 
     * @param _varName
     *            identifier used to store a specific field within session's
     *            map.
     * 
     * @return a list of all of the varIdn registered for this connection
     */
    @Override
    public List<CVarIdn> getVarIdnList(String _varName) {
        // Returns null for a name that has no identifiers, as well as for a missing map.
        if (varIdnMap != null) {
            return varIdnMap.get(_varName);
        } else {
            return null;
        }
    }

    /**
     * Stores valid variable fields from the list of field identifiers within
     * the varIdnMap created at the beginning of the original session login.
     * 
     * @throws MocaException
     */
    private void getFieldIdentifiers() throws MocaException {
        // Get the list of field identifiers from Moca session once at
        // beginning of session

        CVarIdn varIdn = null;
        MocaResults rs = null;

        try {
            rs = this.executeCommand("list field identifiers");
            while (rs.next()) {
                String varName = rs.getString("var_nam");
                String idType = rs.getString("idn_typ");
                String fldId = rs.getString("fld_idn");
                boolean sidFlg = rs.getBoolean("sid_flg");
                boolean rfeFlg = rs.getBoolean("rfe_flg");
                boolean wkeFlg = rs.getBoolean("wke_flg");

                varIdn = new CVarIdn(fldId, idType, sidFlg, rfeFlg, wkeFlg);

                // Rows with the same var_nam are collected into one list, in the order returned.
                List<CVarIdn> lstVarIdn = varIdnMap.get(varName);
                if (lstVarIdn == null) {
                    lstVarIdn = new ArrayList<CVarIdn>();
                }
                lstVarIdn.add(varIdn);
                varIdnMap.put(varName, lstVarIdn);
            }
        } catch (MocaException e) {
            // no identifiers found...
        }
    }

    /**
     * Adds the MocaResults object to the CSession's Moca results collection for
     * later retrieval by the Framework.
     * 
     * @param _name
     *            name of the results set to be added to the session's bookmarks
     * @param _rs
     *            results from executing a moca command
     */
    @Override
    public void addBookMark(String _name, MocaResults _rs) {
        // The bookmark stores the into-var list that was current when it was created, so the
        // results and their variable names stay paired.
        Bookmark bm = new Bookmark(_rs, this.globalIntoVar);
        sessBookmarks.put(_name, bm);
    }

    /**
     * Returns the MocaResults object for the given bookmark name.
     * 
     * @param _name
     *            name of the bookmark's results needed
     * 
     * @return MocaResults object for the given bookmark name
     */
    @Override
    public MocaResults getBookMark(String _name) {
        Bookmark bm = sessBookmarks.get(_name);
        if (bm != null) {
        	// Restoring the bookmark also restores its into vars, so getIntoVars matches the
        	// results returned here.
        	globalIntoVar = bm.intoVars;
            return bm.rs;
        }
        return null;
    }

    /**
     * Clears the specified bookmarked item
     * 
     * @param _name name of bookmark item to clear
     */
    @Override
    public void clearBookMark(String _name) {
        sessBookmarks.remove(_name);
    }
    
    /**
     * Marks all bookmarked items for clearing and clears the MocaResults
     * associated with the session
     */
    @Override
    public void clearAllBookMarks() {
        // This also drops the global results, not only the named bookmarks.
        globalMocaResults = null;
        sessBookmarks.clear();
    }

    /**
     * Returns the global MocaResults object associated with this session.
     *
     * @return global moca results of the session
     */
    @Override
    public MocaResults getGlobalMocaResults() {
        return globalMocaResults;
    }

    /**
     * Sets the global MocaResults object associated with this session.
     * 
     * @param globalRs
     */
    @Override
    public void setGlobalMocaResults(MocaResults globalRs) {
        this.globalMocaResults = globalRs;
    }

    /**
     * Returns the global MocaException object associated with this session.
     * @return the global Moca Exception of the session
     */
    @Override
    public MocaException getGlobalMocaException() {
        return globalMocaEx;
    }

    /**
     * Sets the global MocaException object associated with this session.
     * 
     * @param _mocaEx
     */
    @Override
    public void setGlobalMocaException(MocaException _mocaEx) {
        this.globalMocaEx = _mocaEx;
    }

    /**
     * Returns the list of INTO variables from the last non-C/S MOCA command
     * executed.
     * 
     * @return list of into vars parsed from the MOCA command
     * @deprecated
     */
    @Override
    @Deprecated
    public List<String> getIntoVars() {
        return globalIntoVar;
    }

    /**
     * Parses out any Moca variables from the specified Moca command passed in.
     * 
     * @param mcmd
     *            Moca command string
     * 
     * @return list of variables parsed from the Moca command passed in
     * @deprecated
     */
    @Deprecated
    private List<String> parseIntoVars(String mcmd) {
        List<String> lstIntoVars = new ArrayList<String>();
        String varName = "";

        // Check to see if the moca command contains into vars
        if (mcmd.contains(" :")) {
            log.trace(MOCA_CMD_INTO_VARS + mcmd);

            // Determine the number of into vars and return as
            // a List
            // [\s][:]([\w_.]+)
            Pattern p = Pattern.compile("[\\s][:]([\\w_.]+)");
            Matcher m = p.matcher(mcmd);
            boolean result = m.find();
            while (result) {
                MatchResult mr = m.toMatchResult();
                varName = mr.group(1);
                lstIntoVars.add(varName);
                result = m.find();
            }
            log.trace(INTO_VARS_PARSED + lstIntoVars.toString());
        }

        return lstIntoVars;
    }

    /**
     * Strips out the values of into vars from the specified Moca command passed
     * in.
     * 
     * @param mcmd
     *            Moca command string
     * 
     * @return the pre-processed Moca command string (i.e., no Moca variables)
     * @deprecated
     */
    @Deprecated
    private String preProcessMcmd(String mcmd) {
        
        if (mcmd.contains(":")) {
            // remove into statement
            // (into)?\s+(:[\w_.]+\s*,?)+
            mcmd = mcmd.replaceAll("(into)?\\s+(:[\\w_.]+\\s*,?)+", " ");
        }
        
        return mcmd;
    }

    /**
	 * Adds the given message to the message queue
	 * 
	 * @param _msgId
	 *            message id of the message
	 * @param _rfMsg
	 *            message associated with the message id
	 */
	@Override
	public void addMessageToQueue(String _msgId, CRFMessage _rfMsg) {
    	// Every access to the queue locks the map itself, because the comments below say a monitor
    	// thread may use it too. Being a LinkedHashMap, it keeps arrival order, and putting an
    	// existing ID again keeps that message's original position.
    	synchronized (mapMessageQueue) {
    		mapMessageQueue.put(_msgId, _rfMsg);
    	}
    }
    
    /**
     * Removes all messages in the message queue which are acknowledged or expired.  
     */
    @Override
    public void removeAcknowledgedMessagesFromQueue() {
    	Date date = new Date();
    	synchronized (mapMessageQueue) {
    		Iterator<Map.Entry<String, CRFMessage>> iter = mapMessageQueue.entrySet().iterator();
    		
			while (iter.hasNext()) {
				Map.Entry<String, CRFMessage> entry = iter.next();
				CRFMessage rfMsg = entry.getValue();
				// A message without an expiration date is removed only once it has been
				// acknowledged.
				if (rfMsg.isMsgAcknowledged()
						|| (rfMsg.getExpirationDte() != null && date
								.after(rfMsg.getExpirationDte()))) {
					iter.remove();
				}
			}
		}
    }

    /**
	 * Acknowledge the specified message in the MOCA response queue using the
	 * specified device code.
	 * 
	 * @param _devCode
	 *            the device code of the device containing the message
	 * @param _msgId
	 *            the message id of the message
	 */
	@Override
	public boolean acknowledgeMessage(String _devCode, String _msgId) {
    	String cmd = null;
    	String whId = null;
		CTerminalExecutive executive = null;
		try {
			// Without a terminal executive there is no warehouse ID, so nothing is sent and false
			// is returned.
			executive = (CTerminalExecutive) SDaemonBootstrapper.getInstance().getExecutive("Terminal");
			whId = executive.getWarehouseId();
		} catch (XInvalidArg e) {
    		log.error("Unable to get a reference to the server manager object.", e);
			return false;
    	} catch (XMissingObject e) {
    		log.error("Unable to get a reference to the server manager object.", e);
			return false;
		}
		try {
	        cmd = "acknowledge message for device where devcod = '" + escapeQuotes(_devCode) + "' "
    						+ "  and msg_id = '" + escapeQuotes(_msgId) + "'"
	                        + "  and wh_id = '" + escapeQuotes(whId) + "'";

    		executeCommand(cmd);
    		
    		log.trace("RF Message [MSG ID: '" + _msgId + "'; " +
    				"DEVICE CODE: '" + _devCode + "'] was successfully " +
    				"acknowledged.");
    		return true;
    	} catch (MocaException e) {
    		log.error("<MOCA EXCEPTION> An error occurred while acknowledging message for " +
        			"the device! COMMAND: " + cmd + ".", e);
    		return false;
    	}
    }

	/**
	 * Acknowledges the specified message in the queue for the workstation device code.
	 * 
	 * @param _msgId the message Id of the message acknowledged
	 */
	@Override
	public void acknowledgeMessageInQueue(String _msgId) {
		CRFMessage rfMessage = getMessageFromQueue(_msgId);

		if (rfMessage != null) {
			// A workstation must be associated with the session before a queued message can be
			// acknowledged.
			String devCode = getWorkstation().getDeviceCode();
			// The local flag is set only after the server has accepted the acknowledgement.
			if (acknowledgeMessage(devCode, _msgId)) {
				rfMessage.setMsgAcknowledged(true);
			}
		}
	}
	
	/**
	 * Returns the message from the queue associated to the specified message id
	 * 
	 * @param _msgId the ID of the message to retrieve
	 * 
	 * @return the RF message associated to the specified message id
	 */
	@Override
	public CRFMessage getMessageFromQueue(String _msgId) {
		// synchronize on the message queue (in case this is being
		// accessed by the monitor thread
		synchronized (mapMessageQueue) {
			return mapMessageQueue.get(_msgId);
		}
	}
	
	/**
	 * Returns the number of RF messages in the queue
	 * 
	 * @return the size of the message queue
	 */
	@Override
	public int getMessageQueueSize() {
		// synchronize on the message queue (in case this is being
		// accessed by the monitor thread
		synchronized (mapMessageQueue) {
			return mapMessageQueue.size();
		}
	}
	
	/**
	 * Returns a list of the keys in the message queue.
	 * 
	 * @param includeAcknowledged whether or not to include acknowledged messages in the list
	 * 
	 * @return the list of message keys in the queue
	 */
	@Override
	public List<String> getMessageQueueKeys(boolean includeAcknowledged) {
		ArrayList<String> returnList = new ArrayList<String>();
		
		// synchronize on the message queue (in case this is being
		// accessed by the monitor thread
		synchronized (mapMessageQueue) {
    		for (Iterator<Map.Entry<String, CRFMessage>> iter = mapMessageQueue.entrySet().iterator(); iter.hasNext(); ) {
    			Map.Entry<String, CRFMessage> entry = iter.next();
    	        CRFMessage rfMsg = entry.getValue(); 
    	        
    	        if (includeAcknowledged || !rfMsg.isMsgAcknowledged()) {
    	        	returnList.add(entry.getKey());
    	        }
    		}
		}
		
		return returnList;
	}

	/**
	 * Returns the period of time to wait between checking the RF message queue
	 * for new messages
	 * 
	 * @return the number of milliseconds to wait between checking for RF message
	 */
	@Override
	public long getRfMessagePeriod() {
		return rfMessagePeriod;
	}


    /**
     * Creates a new Moca Recorder object
     */
    @Override
    public void createRecorder() {
        // Both the recorder and the player use the current file name, so setFilename must be
        // called first.
        rec = new Recorder(getFilename());
    }

    /**
     * Creates a new Moca Player object without any delays between commands
     */
    @Override
    public void createPlayer() {
        play = new Player(getFilename());
    }

    /**
     * Creates a new Moca Player object with delays between commands
     * or without any delays between commands
     */
    @Override
    public void createPlayer(boolean withDelay) {
        // This player is tied to the connection as it is now; a connection created later is not
        // seen by it.
        play = new Player(getFilename(), mocaConn, withDelay);
    }
    
    /**
     * Closes the recorder file.
     */
    @Override
    public void killRecorder() {
        // Does nothing if no recorder was ever created.
        if (rec==null) {
            return;
        }
        rec.closeFile();
    }
    
    /**
     * Stops the currently active player.
     */
    @Override
    public void killPlayer() {
        if (play == null) {
            return;
        }
        play.stopPlayer();
    }
    
    /**
     * Returns the Moca Recorder object for this session.
     * @return recorder object associated with this session
     */
    @Override
    public Recorder getRecorder() {
        return rec;
    }

    /**
     * Returns the Moca Player object for this session.
     * @return player object associated with this session
     */
    @Override
    public Player getPlayer() {
        return play;
    }

    /**
     * Returns the recording value for the framework session.
     * 
     * @return true if the moca session is recording, otherwise false.
     */
    @Override
    public boolean isRecording() {
        return recording;
    }

    /**
     * Returns the playing value for the framework session.
     * 
     * @return true if the moca session is playing, otherwise false.
     */
    @Override
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Returns the pause enabled value for the framework session.
     * 
     * @return true if the moca session is in pause mode, otherwise false.
     */
    @Override
    public boolean isPauseEnabled() {
        return pauseEnabled;
    }


    /**
     * Sets the recording value for the framework session.
     * 
     * @param isRecording
     *            the true or false value to set for recording
     */
    public void setRecording(boolean isRecording) {
        this.recording = isRecording;
    }

    /**
     * Sets the playing value for the framework session.
     * 
     * @param isPlaying
     *            the true or false value to set for playing
     */
    @Override
    public void setPlaying(boolean isPlaying) {
        this.playing = isPlaying;
    }

    /**
     * Sets the paused enabled value for the framework session.
     * 
     * @param pauseEnabled
     *            the true or false value to set for pause mode
     */
    public void setPauseEnabled(boolean pauseEnabled) {
        this.pauseEnabled = pauseEnabled;
    }
    
    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

     
	/**
	 * Returns true if session-specific tracing is enabled for this session.
	 *  
	 * @return true if session-specific tracing is enabled, otherwise false.
	 */
    @Override
    public boolean isSessionTracingEnabled() {
        return sessionTracingEnabled;
    }

	/**
	 * Enables session tracing for the current session.  Will begin tracing to the specified file.
	 * 
	 * @param captureLevel the level at which to capture the format for the current session
	 * @param outputFile the name of the file to start tracing to
	 */
    @Override
    public void enableSessionTracing(String captureLevel, String outputFile) {
    	// Enabling is a no-op while tracing is on, so the capture level and file stay as first
    	// set.
    	if (isSessionTracingEnabled()) {
    		return;
    	}
    	
    	try {
    		this.formCaptureLevel = captureLevel;
    	    
    	    // Get the SessionTraceAppender from the root logger
    	    SessionTraceAppender sessionAppender = (SessionTraceAppender) Logger.
														getRootLogger().
														getAppender("SessionTraceAppender");
															    
    	    // Without the SessionTraceAppender on the root logger, only an error is logged and the
    	    // flag stays false.
    	    if (sessionAppender != null) {
    	        // Construct the full path to the file to log the session information to
				File fileLogDir = new File(sessionAppender.getLogDirectory());
				File fileLogFile = new File(fileLogDir.getAbsolutePath() + File.separator + outputFile);
    	        
				String fileName = fileLogFile.getCanonicalPath();
				
				// log4j MDC values belong to the current thread, so the trace state applies to the
				// thread that enables tracing. setTraceState should be called first.
				MDC.put(TraceState.class.getName(), this.traceState);
				
				// Activate the session tracing for this session
				TraceUtils.enableSessionTracing(fileName, true);
				
				sessionTracingEnabled = true;
				
				// Logging the device code requires an associated workstation.
				log.info("<SESSION TRACING - ENABLED> Device Code [" + this.associatedWorkstation.getDeviceCode() + "]");
			} else {
				log.error("SessionTraceAppender not defined");
			}
    	} catch (Exception e) {
    		log.error("Enabling of session tracing failed!", e);
		}
    }
    
	/**
	 * Disables session tracing for the current session.  Will prevent the current session from tracing
	 * until re-enabled.
	 */
    @Override
    public void disableSessionTracing() {
    	if (!isSessionTracingEnabled()) {
    		return;
    	}
    	
    	try {
			// If closing the trace fails, the capture level is already cleared but the tracing
			// flag stays true.
			this.formCaptureLevel = "";
    		TraceUtils.closeSessionTracing();
    		MDC.remove(TraceState.class.getName());
    		sessionTracingEnabled = false;
    		log.info("<SESSION TRACING - DISABLED> Device Code [" + this.associatedWorkstation.getDeviceCode() + "]");
    		
		} catch (LoggingException e) {
			log.error("Unable to disable session tracing.", e);
		}
    }
    
	/**
	 * Sets the tracing state for the current session.
	 * 
	 * @param _traceState the TraceState associated with the current session
	 */
    public void setTraceState(TraceState _traceState) {
    	traceState = _traceState;
    }
    
	@Override
	public String getFormCaptureLevel() {
		return formCaptureLevel;
	}
	
	@Override
	public boolean isConnectionSwitched() {
		return _isConnectionSwitched;
	}
	
	@Override
	public void setConnectionSwitched(boolean isConnSwitched) {
		_isConnectionSwitched = isConnSwitched;
	}

	@Override
	public int getDaysToPasswordExpiration() {
		return _daysToPasswordExpiration;
	}
	
	@Override
	public void markOnInteraction() {
		_interactionTimestamp = System.currentTimeMillis();
		
		checkForExternalTraceRequest();
	}
	
	@Override
	public long getLastInteractionTimestamp() {
		return _interactionTimestamp;
	}
	
	public void externalTraceRequestEnable(String filename) {
		
		// The file name is required, because it becomes the trace file passed to
		// enableSessionTracing.
		if (filename == null || filename.isEmpty()) {
			throw new IllegalArgumentException("The filename must be specified");
		}
		
		_externalRequestTraceFileName = filename;
		_traceEnableRequested.set(true);
	}
	
	public void externalTraceRequestDisable() {
		_traceDisableRequested.set(true);
	}
	
	@Override
	public String getUserId() {
		return getGlobalVar("USR_ID");
	}
	
	@Override
	public String getLastExecutedCommand() {
		return _lastCommandExec;
	}
	
	@Override
	public long getLastExecutionTimestamp() {
		return _lastExecutionTimestamp;
	}
	
	/**
	 * Determines whether the designated days is with the warning window if we are
	 * checking for password warning expiration.
	 * 
	 * @param daysToExpire number of days until password is expired, if negative then
	 * check is just ignored.
	 * @return true if password will expire soon
	 */
	private boolean isPasswordInExpireWarningWindow(int daysToExpire) {
		
		// Do not care about this
		if (daysToExpire < 0)
			return false;
		
        String whId = null;
        CTerminalExecutive executive = null;
        
        try {
			// Without a terminal executive there is no warehouse ID to look up the policy, so no
			// warning is given.
			executive = (CTerminalExecutive) SDaemonBootstrapper.getInstance().getExecutive("Terminal");
			whId = executive.getWarehouseId();
		} catch (XInvalidArg e) {
    		log.error("Unable to get a reference to the server manager object.", e);
			return false;
    	} catch (XMissingObject e) {
    		log.error("Unable to get a reference to the server manager object.", e);
			return false;
    	}

        try {
		// Get the warning threshold value from the policy data
		MocaResults rs = this.executeCommand("[select rtnum1    from poldat_view "
				+ "  where polcod = 'SYSTEM-SECURITY' "
				+ "    and polvar = 'PASSWORD-AGING' " + "    and polval = '"
						+ "EXPIRE-WARNING-DAYS" + "' " + "    and wh_id  = '"
				+ escapeQuotes(whId) + "']");


		// The window includes its upper bound. With a window of 7 days, 5 and 7 days left both
		// warn, and 8 does not. A missing policy row or a query error means no warning.
		if (rs.next()) {
			int passwordExpireWindowInterval = rs.getInt("rtnum1");
			if (daysToExpire > passwordExpireWindowInterval) {
				return false;
			}
			
			return true;
        }
        } catch (MocaException e) {
        	// If we get error on policy then prob not define which should just
        	// continue as if this is just not defined
        	return false;
        }
        
        // Nothing really went wrong but not within the warning window
        return false;
		
	}
	
	/**
	 * Runs on the session's own thread from markOnInteraction. The atomic flags let another thread
	 * request changes that take effect at the next interaction.
	 */
	private void checkForExternalTraceRequest() {
		// When both requests are pending, only the enable runs now. The disable flag stays set and
		// is handled at a later interaction.
		if (_traceEnableRequested.get()) {
			// Enable requests take precedence over disable requests
			enableSessionTracing("NXF",
					_externalRequestTraceFileName);
			// The request is cleared even if enabling failed or tracing was already on, so it is
			// not attempted again.
			_traceEnableRequested.set(false);
		} else if (_traceDisableRequested.get()) {
			disableSessionTracing();
			_traceDisableRequested.set(false);
		}
	}
	
	/**
	 * Pattern used for hiding passwords
	 */
    private static final Pattern _PATTERN_PWD =
            Pattern.compile("[\\w\\_]*pswd\\s*\\=\\s*\\'((?:[^']|'')*)\\'", Pattern.CASE_INSENSITIVE);
}
