package com.belberen.mtf.session;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.behavior.play.Player;
import com.belberen.mtf.behavior.record.Recorder;
import com.belberen.mtf.entities.CRFMessage;
import com.belberen.mtf.entities.CVarIdn;
import com.belberen.mtf.entities.workstations.IWorkstation;

import java.util.List;
import java.util.Map;

/**
 * Interface for terminal framework session information
 */
public interface IFrameworkSession
{
    /**
     * Check if the session is valid.
     * 
     * @return true if session is not expired
     */
    public boolean isValid();
    
    /**
     * Get the workstation a user is logged into
     * 
     * @return the workstation object
     */
    public IWorkstation getWorkstation();
    
    /**
     * Set the workstation for the user
     * @param workstation The workstation to set
     */
    public void setWorkstation(IWorkstation workstation);
    
    /**
     * Gets the moca host for the session
     * 
     * @return the moca host
     */
    public String getMocaHost();
    
    /**
     * Sets the moca host for the session
     * 
     * @param host the moca host
     */
    public void setMocaHost(String host);
    
    /**
     * Gets the current map of moca environment vars for the session
     * 
     * @return the current map of var moca environment vars
     */
    public Map<String, String> getMocaEnvMap();
    
    /**
     * Resets the map of moca environment var and defaults where appropriate
     * 
     * @param mocaEnvMap the new moca environment var map
     */
    public void setMocaEnvMap(Map<String, String> mocaEnvMap);
    
    /**
     * Sets the moca environment var passed to moca for this session
     */
    public void setMocaEnvironment();
    
    /**
     * Gets the charset for the moca connection
     * 
     * @return the charset of the connection
     */
    public String getCharset();

    /**
     * Set the charset used for this session
     * @param charset the charset
     */
    public void setCharset(String charset);
    
    /**
     * Create a moca connection using the setups attributes
     */
    public void createConnection() throws MocaException;
    
    /**
     * Create a moca connection using moca attributes on the IServer object
     */
    public void createConnection(String host) throws MocaException;
    
    /**
     * Create a moca connection using attributes provided
     */
    public void createConnection(String host, Map<String, String> mocaEnvMap, String charSet) throws MocaException;

    /**
     * Create a moca connection using attributes provided
     * Used for a special moca user naming logic
     */
    public void createConnection(String host, String userId) throws MocaException;
    
    /**
     * Do a login though MOCA for this session
     * 
     * @param userId the user id
     * @param password the password
     * 
     * @return the moca return code from the login
     */
    public int doLogin(String userId, String password);
    
    /**
     * Do an authentication though MOCA for this session
     * 
     * @param userId the user id
     * @param password the password
     * 
     * @return the moca return code from the authentication
     */
    public int doAuthenticate(String userId, String password);
    
    /**
     * Do a logout though MOCA for this session
     * 
     * @return the moca return code from the logout
     */
    public int doLogout();
    
    /**
     * Gets the number of days until the users password expiration
     * 
     * @return the number of days
     */
    public int getDaysToPasswordExpiration();
    
    /**
     * Changes the users password
     * 
     * @param userId the user to change the password for
     * @param oldPassword the current password
     * @param newPassword the replacement password
     */
     int changePassword(String userId, String oldPassword, String newPassword);
    
    /**
     * Execute the provided DSQL string though MOCA 
     * 
     * @param command the DSQL command string to execute
     * 
     * @return the MOCA Results object representing the result of the execution of the command
     */
    public MocaResults executeDSQL(String command) throws MocaException;
    
    /**
     * Execute the provided command string though MOCA 
     * 
     * @param command the command string to execute
     * 
     * @return the MOCA Results object representing the result of the execution of the command
     */
    public MocaResults executeCommand(String command) throws MocaException;
    
    /**
     * Autocommit or not for the next set of commands
     * 
     * @param autoCommit should changes be autocommited
     */
    public void setAutoCommit(boolean autoCommit) throws MocaException;
    
    /**
     * Reads a value from the MLS map
     * 
     * @param key the key of the MLS message
     * @return The MLS message, or an empty string if no value is found.
     */
    public String getMlsCatalogEntry(String key);
    
    /**
     * Retrieves a value from the MLS map
     * 
     * @param catalog The catalog from which to retrieve the messages
     * @param msgId The key used to retrieve the MLS message.
     * @param langCode The language code used to retrieve the MLS message.
     * @return The MLS message, or an empty string if no value is found.
     */
    public String getMlsCatalogEntry(String catalog, String msgId, int langCode);
    
    /**
     * Gets the reference to the user maintained global map
     * 
     * @return a reference the global map
     */
    public Map<String, String> getGlobalMap();
    
    /**
     * Set an object in the user maintained global object map
     * 
     * @param name the name of the object
     * 
     * @param value the value of the object
     */
    public void setGlobalObjMap(String name, Object value);
    
    /**
     * Gets the reference to the user maintained global object map
     * 
     * @return a reference the global map
     */
    public Map<String, Object> getGlobalObjMap();
    
    /**
     * Gets a value from the global map
     * 
     * @param name the name of the variable to retrieve
     * 
     * @return the variable of type string, return null if the entry is not of type string
     */
    public String getGlobalVar(String name);
    
    /**
     * Sets a global var to a string name and a string value
     * 
     * @param name the name of the variable
     * @param val the string value
     */
    public void setGlobalVar(String name, String val);
    
    /**
     * Gets a list of CVarIdn objects for a specific global var
     * 
     * If a global map entry is of MocaResults type and contains more then one value as
     * name/type/idn/value quartet pair, this call will pull the values for a specific entry
     * within the MocaResults object. Each quartet org the data represents single CVarIdn object.
     * 
     * Otherwise the return list will contin a single element. 
     * 
     * @param name the name of the global entry
     * @return the list of CVarIdn objects from the entry
     */
    public List<CVarIdn> getVarIdnList(String name);

    /**
     * Adds a moca results bookmark
     * 
     * @param key the key for the bookmark
     * @param results the results
     */
    public void addBookMark(String key, MocaResults results);
    
    /**
     * Gets the results of a bookmark
     * 
     * @param key the key for the bookmark
     * @return the associated results or null if the bookmark doesn't exist or is empty
     */
    public MocaResults getBookMark(String key);
    
    /**
     * Clears the results of a bookmark
     * 
     * @param key the key for the bookmark
     */
    public void clearBookMark(String key);
    
    /**
     * Clears all the results of all bookmarks
     */
    public void clearAllBookMarks();
    
    /**
     * Gets the reference to the global moca results object for the context for the current window
     * 
     * @return the MocaResults 
     */
    public MocaResults getGlobalMocaResults();
    
    /**
     * Sets the global moca results object for the context for the current window
     * 
     * @param results the novel results 
     */
    public  void setGlobalMocaResults(MocaResults results);
    
    /**
     * Gets the global MocaException for the context for the current window
     * 
     * @return the MocaException stored on the context 
     */
    public MocaException getGlobalMocaException();
    
    /**
     * Sets the global MocaException for the context for the current window
     * 
     * @param exception the exception to store on the context 
     */
    public void setGlobalMocaException(MocaException exception);

    /**
     * Gets the Moca intoVars for the context for the current window
     * @deprecated Use getVarIdnList instead
     * 
     * @return the Moca intoVars stored on the context
     */
    @Deprecated
    public List<String> getIntoVars();
    
    /**
     * Add a message to the session message queue
     * 
     * @param name the logical name of the messages
     * @param message the message to add to the end of the list of messages
     */
    public void addMessageToQueue(String name, CRFMessage message);
    
    /**
     * Remove all acknowledged messages from the queues
     */
    public void removeAcknowledgedMessagesFromQueue();
    
    /**
     * Acknowledge a message on a queue
     * 
     * @param queueName Name of the queue to acknowledge on
     * 
     * @param messageId the id of the message to acknowledge
     * 
     * @return true if the queue was found and the message was successfully acknowledged; false otherwise. 
     */
    public boolean acknowledgeMessage(String queueName, String messageId);
    
    /**
     * Acknowledge a message in a queue
     * 
     * @param name Name of the queue
     */
    public void acknowledgeMessageInQueue(String name);
    
    /**
     * Get a message from the session message queue
     * 
     * @param name the name of the list of messages to get the message from from
     */
    public CRFMessage getMessageFromQueue(String name);
    
    /**
     * Get a list of keys from the message queue
     * 
     * @param onlyAddressed only include messages which have at least one addressed reader, and
     * include only the addressed readers.
     * 
     * @return a list of keys
     */
    public List<String> getMessageQueueKeys(boolean onlyAddressed);
    
    /**
     * Gets the size of the message queue in the session.
     */
    public int getMessageQueueSize();
    
    /**
     * Get rf message queue period.
     *   
     * @return rf message queue period
     */
    public long getRfMessagePeriod();

    /**
     * Create a recorder
     */
    public void createRecorder();
    
    /**
     * Create a player
     */
    public void createPlayer();
    
    /**
     * Create a player
     * @param pauseMode set pause mode on the player
     */
    public void createPlayer(boolean pauseMode);
    
    /**
     * Kill the recorder
     */
    public void killRecorder();
    
    /*
     * Kill the player 
     */
    public void killPlayer();
    
    /**
     * Get the session's recorder
     */
    public Recorder getRecorder();
    
    /**
     * Get the session's player
     */
    public Player getPlayer();
        
    /**
     * Is this session recording?
     */
    public boolean isRecording();
    
    /**
     * Is this session playing?
     */
    public boolean isPlaying();
    
    /**
     * Is this session being played in pauseMode? 
     * In pauseMode the session will "wait" between commands and the user
     * can continue by pressing enter.
     * 
     * @return true if in pause mode false otherwise
     */
    public boolean isPauseEnabled();
    
    /**
     * Set the session to playing
     * 
     * @param play true if playing false otherwise
     */
    public void setPlaying(boolean play);
    
    /**
     * Is session tracing enabled
     * 
     * @return true if enabled
     */
    public boolean isSessionTracingEnabled();
    
    /**
     * Turn on session tracing
     * 
     * @param tracefileName the name of the trace file to write to
     * 
     * @param traceLevel the level of trace to capture
     */
    public void enableSessionTracing(String tracefileName, String traceLevel);
    
    /**
     * Turn off session tracing
     */
    public void disableSessionTracing();
    
    /**
     * Get the current capture level
     * 
     * @return a String with the capture level
     */
    public String getFormCaptureLevel();
    
    /**
     * Is connection switched in the session
     * 
     * @return true if switched false otherwise
     */
    public boolean isConnectionSwitched();
    
    /**
     * Set if the connection is switched on the session
     * 
     * @param switched true if switched false otherwise
     */
    public void setConnectionSwitched(boolean switched);
    
    /**
     * Mark the session as interacted with...
     */
    public void markOnInteraction();

    /**
     * Last time this terminal session was interacted with.
     */
    public long getLastInteractionTimestamp();

    /**
     * Get the id of the user of this session.
     */
    public String getUserId();
    
    /**
     * Get the last command executed on this session.
     */
    public String getLastExecutedCommand();
    
    /**
     * Get the time of the last executed command of any kind.
     */
    public long getLastExecutionTimestamp();

}
