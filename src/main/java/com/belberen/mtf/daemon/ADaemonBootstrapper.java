/*
 * Runs a daemon's lifecycle over an ordered registry of executives kept in two structures: an ID
 * list that drives startup order and a linked map used for lookup and reverse-order shutdown.
 * startup() creates the data directory, then runs internal startup (JVM shutdown-hook
 * registration), external links startup and executive startup, either on the caller's thread or on
 * a pool thread. Volatile starting, ready, stopping and error flags let other threads poll
 * progress, and exit() relies on them to decide when to end the VM. Shutdown from any path funnels
 * through internalShutdown, which stops ready executives and removes the hook. Static fields hold
 * server-wide yes/no response characters and capture flags shared by every instance.
 */
package com.belberen.mtf.daemon;

import com.belberen.mtf.exceptions.AXException;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.exceptions.XRuntimeException;
import com.belberen.mtf.foundation.IActiveObject;
import com.belberen.mtf.foundation.collections.SUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.log4j.Logger;

public abstract class ADaemonBootstrapper implements IActiveObject, IDaemonController {
  
  //--------------------------------------------------------------------------
  
  /** Constructor */
  public ADaemonBootstrapper(final String _strDaemonId) throws XInvalidArg {
    super();
    
    // A null or zero-length ID is rejected before any field is set.
    if ((_strDaemonId == null) || (_strDaemonId.length() == 0))
      throw new XInvalidArg("Daemon ID may not be null or empty");
    
    // The ID list can hold the same ID more than once, while the map keeps one executive per ID.
    this.lstOfExecutiveIds = SUtil.newLinkedList();
    this.mapOfExecutives = new LinkedHashMap<String, IDaemonExecutive>();
    this.mapTerminalSettings = new HashMap<String, String>();
    // Held only around adding or removing the shutdown hook and, on shutdown, clearing the ready
    // flag.
    this.lockBusState = new ReentrantLock();
    this.sboolStartupError = false;
    this.sboolDaemonReady = false;
    this.sboolDaemonStarting = false;
    this.sboolDaemonStopping = false;
    this.strDaemonId = _strDaemonId;
    this.strUserId = "nobody";
    // Lets a JVM termination run a normal shutdown; it is registered in internalStartup and
    // removed again in internalShutdown.
    this.thrdShutdownHook = new Thread() {
      public void run() {
        try {
          ADaemonBootstrapper.this.shutdown();
        } catch (final Exception ex) {
          log.error("Failed to terminate daemon thread cleanly due to exception: " + ex.toString(), ex);
        }
      }
    };
    
    
    // Let's make the string representation of supposed data values 
    // a little more readable.
    ToStringBuilder.setDefaultStyle(ToStringStyle.SHORT_PREFIX_STYLE);
    // If the LESDIR property is unset, getProperty returns null and string concatenation turns it
    // into the text "null", so the default path begins with that text.
    final String LESDIR= System.getProperty("LESDIR");
    this.dataDir = LESDIR + File.separator + "data";
    
  } // constructor
  
  
  //--------------------------------------------------------------------------
  
  /** Constructor */
  public ADaemonBootstrapper(final String _strDaemonId, final IDaemonExecutive _daemonExecutive) 
          throws XInvalidArg {
    this(_strDaemonId);
    
    // A null executive is ignored, leaving the daemon with no executives.
    if (_daemonExecutive != null) {
      this.lstOfExecutiveIds.add(_daemonExecutive.getExecutiveId());
      this.mapOfExecutives.put(_daemonExecutive.getExecutiveId(), _daemonExecutive);
    } // if daemon executive != null
    
  } // one executive constructor
  
  
  //--------------------------------------------------------------------------
  
  /** Constructor */
  public ADaemonBootstrapper(final String _strDaemonId, final IDaemonExecutive[] _aDaemonExecutives) 
          throws XInvalidArg {
    this(_strDaemonId);
    
    if (_aDaemonExecutives != null) {
      // Null array entries are skipped; the array order becomes the startup order.
      for (int idxExecutive = 0; idxExecutive < _aDaemonExecutives.length; idxExecutive++) {
        final IDaemonExecutive exec = _aDaemonExecutives[idxExecutive];
        if (exec != null) {
          this.lstOfExecutiveIds.add(exec.getExecutiveId());
          this.mapOfExecutives.put(exec.getExecutiveId(), exec);
        } // if executive is valid
      } // for each executive
    } // if an executive list is provided
    
  } // Executive list constructor
  
  
  //--------------------------------------------------------------------------
  
  public void addExecutive(final IDaemonExecutive _exec) throws XInvalidState {
    // A null argument fails on getExecutiveId. Adding an existing ID appends a second list entry
    // but replaces the map value in place.
    this.lstOfExecutiveIds.add(_exec.getExecutiveId());
    this.mapOfExecutives.put(_exec.getExecutiveId(), _exec);
    
  } // addExecutive()
  
  
  //--------------------------------------------------------------------------
  
  public void removeExecutive(final String _strExecutiveId) throws XInvalidState {
    // List.remove drops only the first matching ID, so a duplicated ID keeps a list entry whose
    // map lookup now returns null; startup loops skip such entries.
    this.lstOfExecutiveIds.remove(_strExecutiveId);
    this.mapOfExecutives.remove(_strExecutiveId);
    
  } // removeExecutive()
  
  
  //--------------------------------------------------------------------------
  
  public IDaemonExecutive getExecutive(final String _strExecutiveId) throws XInvalidArg, XMissingObject {
    if (_strExecutiveId == null)
      throw new XInvalidArg("Daeamon executive ID may not be null");
    
    // The containment check and the get run under the map's monitor so they see the same contents.
    synchronized(this.mapOfExecutives) {
      if (!this.mapOfExecutives.containsKey(_strExecutiveId))
        throw new XMissingObject("Daemon executive [" + _strExecutiveId + "] not found");
      
      return this.mapOfExecutives.get(_strExecutiveId);
    } // synchronized
    
  } // getExecutive()
  
  
  //--------------------------------------------------------------------------
  
  public List<String> getExecutiveIds() {
    synchronized(this.mapOfExecutives) {
      return SUtil.newArrayList(this.lstOfExecutiveIds);
    } // synchronized
    
  } // getExecutiveIds()
  
  
  //--------------------------------------------------------------------------
  
  public synchronized String getUserId() {
    return this.strUserId;
  } // getUserId()
  
  
  //--------------------------------------------------------------------------
  
  public synchronized void setUserId(final String _strUserId) {
    this.strUserId = _strUserId;
  } // setUserId()
  
  
  //--------------------------------------------------------------------------
  
  @Override
  public String getDataDirectory() {
    // Set in the constructor from LESDIR; a replacement must be set before startup(), because
    // preInternalStartup creates whatever this returns.
    return this.dataDir;
  } // getDataDirectory()
  
  
  //--------------------------------------------------------------------------
  
  public void setDataDirectory(final String _dataDir) {
    this.dataDir = _dataDir;
  } // setDataDirectory()
  
  
  //--------------------------------------------------------------------------
  
  public boolean isReady() {
    return this.sboolDaemonReady;
  } // isReady()
  
  
  //--------------------------------------------------------------------------
  
  /**
   * Method used by bootstrappers to add entries to the terminal settings that will be 
   * passed back to the terminal for it to set (terminal setting command).
   */
  public void addTerminalSetting(final String key, final String value) {
    // Backed by a HashMap, so a repeated key overwrites the earlier value and insertion order is
    // not kept.
    this.mapTerminalSettings.put(key, value);
  }
  
  
  //--------------------------------------------------------------------------
  
  /**
   * Convert the key/value pairs of the terminal settings into a set of entries.
   */
  public Set<Map.Entry<String, String>> getTerminalSettings() {
    // HashMap.entrySet is a live view, so later additions show up in an already returned set.
    return this.mapTerminalSettings.entrySet();
  }
  
  //--------------------------------------------------------------------------
  
  public boolean isShuttingDown() {
    return this.sboolDaemonStopping;
  } // isShuttingDown()
  
  
  //--------------------------------------------------------------------------
  
  public boolean isStartingUp() {
    return this.sboolDaemonStarting;
  } // isStartingUp()
  
  
  //--------------------------------------------------------------------------
  
  public boolean isStartupFailing() {
    return this.sboolStartupError;
  }
  
  //--------------------------------------------------------------------------
  
  public void startup()
    throws XInvalidRequest
  {
    // Only a daemon already marked ready is rejected; flags are then reset for a fresh attempt.
    if (isReady())
      throw new XInvalidRequest(" already started");
    
    this.sboolDaemonReady = false;
    this.sboolDaemonStarting = true;
    this.sboolStartupError = false;
    try {
      preInternalStartup();
      // Used only as the group of the asynchronous startup thread: any uncaught throwable other
      // than ThreadDeath is logged as fatal before the default group handling runs.
      final ThreadGroup tgrp = new ThreadGroup(this.strDaemonId) {
        public void uncaughtException(final Thread _thread, final Throwable _throwable) {
          if (!(_throwable instanceof ThreadDeath))
            ADaemonBootstrapper.log.fatal("Uncaught Throwable [" + _throwable + "] in thread [" + _thread + "]", _throwable);
          
          super.uncaughtException(_thread, _throwable);
        } // uncaughtException()
      };
      
      // Ready becomes true only after all three stages return; an AXException marks the start as
      // failed, and the finally clears the starting flag on success or failure so exit() stops
      // waiting.
      final Runnable runStartup = new Runnable() {
        public void run() {
          try {
            ADaemonBootstrapper.this.internalStartup();
            
            externalLinksStartup();
            
            ADaemonBootstrapper.this.executiveStartup();
            
            // If we got here we must be OK
            ADaemonBootstrapper.this.sboolDaemonReady = true;
          }
          catch (final AXException ex) {
            ADaemonBootstrapper.this.sboolDaemonReady = false;
            ADaemonBootstrapper.this.sboolStartupError = true;
            // In asynchronous mode this reaches the thread group's uncaughtException; in
            // synchronous mode it propagates to the outer catch below, which shuts the daemon
            // down.
            throw new XRuntimeException(ex,
                                        "Failed to startup Daemon {0}",
                                        ADaemonBootstrapper.this.strDaemonId);
          }
          finally {
            ADaemonBootstrapper.this.sboolDaemonStarting = false;
          }
        } // run()
      }; // Runnable runStartup = new Runnable()...
      
      // Asynchronous by default: each call builds a new cached pool whose threads join the
      // daemon's group, and startup() returns at once while callers poll isStartingUp and isReady.
      if (!isWaitForCompleteStartup()) {
        final Executor exec = 
          Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(final Runnable _runnable) {
              return new Thread(tgrp, _runnable, "Daemon BtStrp T");
            } // newThread
          });
        
        exec.execute(runStartup);
      }
      else
        runStartup.run();
      
    } // startup
    catch (final Throwable ex) {
      // Reached when preInternalStartup fails, or in synchronous mode when startup fails; the
      // daemon is shut down, errors from that are only logged, and unchecked exceptions are
      // rethrown unchanged while checked ones are wrapped.
      log.fatal("Failed to startup daemon [" + this.strDaemonId + "]", ex);
      try {
        shutdown();
      } catch (final Throwable ex1) {
        log.warn("Failed to perform shutdown after error", ex1);
      } // catch
      // Needed because a preInternalStartup failure never reaches the Runnable's finally, which is
      // the other place the starting flag is cleared.
      this.sboolDaemonStarting = false;
      this.sboolStartupError = true;

      if (ex instanceof RuntimeException) {
        throw ((RuntimeException) ex);
      }
      else {
        throw new XRuntimeException(ex,
                                    "Failure during daemon {0} startup",
                                    this.strDaemonId);
      }
    } // catch
    
  } // startup()
  
  
  //--------------------------------------------------------------------------
    
  public void shutdown() {
    // internalShutdown returns early if a shutdown is already running, but ready is still cleared
    // here afterwards.
    internalShutdown();
    this.sboolDaemonReady = false;
  } // shutdown()
  
  
  //--------------------------------------------------------------------------

  public void shutdownAsync() {
    try {
       // Shutdown threads join the caller's thread group and are named after the daemon ID.
       final ThreadGroup tgrp = Thread.currentThread().getThreadGroup();
       
       final ExecutorService exec =
         Executors.newCachedThreadPool(new ThreadFactory() {
           public Thread newThread(final Runnable _runnable) {
             return new Thread(tgrp,  _runnable, "Shutdown-" + ADaemonBootstrapper.this.strDaemonId);
           } // newThread
         });
       
       // Errors inside the shutdown are logged on the worker thread; the caller returns before
       // shutdown finishes.
       exec.execute(new Runnable() {
         public void run() {
           try {
             ADaemonBootstrapper.this.shutdown();
           }
           catch (final Exception ex) {
             log.error("Failed to perform async shutdown", ex);
           } // catch
         } // run
       });
       
     } // try
     catch (final Exception ex) {
       log.error("Failed to perform async shutdown", ex);
     } // catch
  } // shutdownAsync()
  
  
  //--------------------------------------------------------------------------
  
  public void exit() {
    // Polls once a second; an interrupt is logged and the wait simply continues.
    while (isStartingUp())
    {
      log.info("Waiting for /executives to finish starting");
      try
      {
        Thread.sleep(1000);
      } catch (InterruptedException ex)
      {
        log.warn("Interrupted while waiting for ready state", ex);
      }
    }
    // A daemon that never became ready is not shut down; exit proceeds directly to the watcher
    // thread.
    if (isReady())
    {
      shutdownAsync();
    }
    Thread trdExit = new Thread(new Runnable()
      {
        @Override
        public void run()
        {
          // No gap opens between the two flags: internalShutdown sets stopping before it clears
          // ready and clears stopping only at its end, so the loop ends only after shutdown fully
          // completes.
          while (isReady() || isShuttingDown())
          {
            log.info("Waiting for /executives to shutdown");
            try
            {
              Thread.sleep(1000);
            } catch (InterruptedException ex)
            {
              log.warn("Interrupted while waiting for shutdown state", ex);
            }
          }
          log.info("exiting VM");
          System.exit(0);
        }
      });
    
    trdExit.setDaemon(true); // this thread alone does not keep the VM alive
    trdExit.start();
  }
  
  //--------------------------------------------------------------------------
  
  protected void preInternalStartup() throws XFailedRequest {

    try {
      // Make data directory
      final File fileDataDir = new File(getDataDirectory());
      // The result of mkdirs is ignored, so an already existing directory is fine;
      // getCanonicalPath can throw an IOException, which the catch wraps.
      fileDataDir.mkdirs();
      log.info(String.format("Data directory set to [%s]", fileDataDir.getCanonicalPath()));
      
      }
    catch (final Exception ex) {      
      // Printed to stderr as well, because this runs before the daemon's own startup logging.
      ex.printStackTrace(System.err);
      throw new XFailedRequest(ex, "Failed to configure logging");
      }
    
  } // preInternalStartup()
  
  
  //--------------------------------------------------------------------------
  
  protected void externalLinksStartup()
    throws XFailedRequest
  {
  } // externalLinksStartup()
  
  
  //--------------------------------------------------------------------------
  
  protected void internalStartup()
    throws XFailedRequest, XInvalidRequest
  {
    try {
      // Checked again here because subclasses may call this stage directly; the XInvalidRequest is
      // wrapped by the catch below like any other error.
      if (isReady())
        throw new XInvalidRequest(" already started");
      
      this.lockBusState.lock();
      try {
        log.info("Starting up " + this.strDaemonId);
        
        // Registering the same hook twice makes addShutdownHook throw; internalShutdown removes
        // it, so a later restart can register it again.
        Runtime.getRuntime().addShutdownHook(this.thrdShutdownHook);
      } // try
      finally {
        this.lockBusState.unlock();
      } // finally
    }
    catch (final Exception ex) {
      log.error("Failed to perform internal startup", ex);
      throw new XFailedRequest(ex, "Failed to perform internal startup");
    } // catch
    
  } // internalStartup()
  
  
  //--------------------------------------------------------------------------
  
  protected void executiveStartup()
    throws XFailedRequest, XInvalidRequest
  {
    // Walks IDs in registration order; an ID with no map entry yields null and is skipped. A
    // failure shuts down the partly started daemon before throwing.
    for (final String strExecutiveId : this.lstOfExecutiveIds) {
      final IDaemonExecutive exec = this.mapOfExecutives.get(strExecutiveId);
      if (exec != null) {
        
        try {
          log.trace("Creating " + exec.getExecutiveId() + " executive bus service");
           
          log.debug(exec.getExecutiveId() +  " executive bus service created");
        }
        catch (final Exception ex) {
          log.error("Failed to start up " + this.strDaemonId + " due to exception: " + ex.toString(), ex);
          try {
            log.warn("Performing immediate shutdown of partially started " + this.strDaemonId);
            shutdown();
          }
          catch (final Exception exignore) { /* Ignored */ }
          throw new XFailedRequest(ex, "Failed to start up {0} due to exception {1}", this.strDaemonId, ex.toString());
        }
        
      } // if executive != null
    } // for each executive
    log.info(this.strDaemonId + " started up");
    
    // True by default; when false, the executives are left unstarted while the daemon still
    // becomes ready.
    if (fAutostartExecutives)
      try {
        startupExecutives();
      } catch (final Exception ex) {
        log.error("Failed to auto-start executives", ex);
        throw new XFailedRequest(ex, "Failed to auto-start executives");
      }
    
  } // executiveStartup()
  
  
  //--------------------------------------------------------------------------
  
  protected void startupExecutives()
    throws XFailedRequest, XInvalidRequest
  {
    try {
      // Starts only executives not already ready, in list order; a duplicated ID is therefore
      // started once. The first failure ends the loop and is wrapped again by the outer catch.
      for (final Iterator<String> istrExecutive = this.lstOfExecutiveIds.iterator(); istrExecutive.hasNext(); ) {
        final String strExecutiveId = istrExecutive.next();
        
        final IDaemonExecutive exec = this.mapOfExecutives.get(strExecutiveId);
        if (exec != null && !exec.isReady()) {
          
          try {
            log.trace("Starting up " + exec.getExecutiveId() + " executive");
            exec.startup();
            log.info(exec.getExecutiveId() + " executive started up");
          }
          catch (final Exception ex) {
            log.error("Failed to start up " + this.strDaemonId + " due to exception: " + ex.toString(), ex);
            throw new XFailedRequest(ex, "Failed to start up {0} due to exception", this.strDaemonId);
          }
          
        } // if exec != null
      } // for each executive
    } 
    catch (final Exception ex) {
      // This rolls back the daemon-level state (hook and ready flag) and shuts down the executives
      // that are already ready.
      internalShutdown();
      log.error("Failed to start  executives", ex);
      throw new XFailedRequest(ex, "Failed to start  executives");
    } // catch
    
  } // startupExecutives()
  
  
  //--------------------------------------------------------------------------
  
  protected void internalShutdown() {
    // The shutdown hook, shutdownAsync and failure paths can all reach this; a call made while
    // another is running returns at once without waiting for it.
    if (isShuttingDown()) {
      log.warn(" already shutting down");
      return;
    }
    
    // Kept true for the whole shutdown so exit()'s watcher waits; the finally clears it even if a
    // step throws.
    this.sboolDaemonStopping = true;
    try {
    
      log.info("Shutting down " + this.strDaemonId);
      
      executivesShutdown();
      
      log.info("Shutting down " + this.strDaemonId + " support thread");
      
      this.lockBusState.lock();
      try {
        try {
          // removeShutdownHook throws IllegalStateException once the VM is already shutting down,
          // as when this runs inside the hook itself; that case is ignored.
          Runtime.getRuntime().removeShutdownHook(this.thrdShutdownHook);
        }
        catch (final Exception ex) {
          // Do nothing
        } // catch
        
        this.sboolDaemonReady = false;
      } // try
      finally {
        this.lockBusState.unlock();
      } // finally
      
      log.info(this.strDaemonId + " support thread shut down");
    
      log.info("MTF Server has been shut down");
    } // try
    finally {
      this.sboolDaemonStopping = false;
    } // finally
    
  } // internalShutdown()
  
  
  //--------------------------------------------------------------------------
  
  protected void executivesShutdown() {
    try {      
      log.debug("Shutting down " + this.strDaemonId + " executives");
      
      // Shutdown in reverse order
      final ArrayList<IDaemonExecutive> lstExec = new ArrayList<IDaemonExecutive>(this.mapOfExecutives.values());
      // Walking the insertion-ordered values from the end stops executives in reverse registration
      // order: A, B, C are stopped as C, B, A. Re-adding an ID keeps its first position. Only
      // ready executives are stopped, and any exception ends the loop and is logged, not rethrown.
      for (final ListIterator<IDaemonExecutive> iexec = lstExec.listIterator(lstExec.size()); iexec.hasPrevious(); ) {
        final IDaemonExecutive exec = iexec.previous();
        if (exec != null && exec.isReady()) {
          
          log.trace("Shutting down " + exec.getExecutiveId() + " executive");
          exec.shutdown();
        } // if executive != null
      } // for each executive
      
      log.info(this.strDaemonId + " executives shut down");
    }
    catch (final Exception ex) {
      log.warn("Failed to cleanly shut down " + this.strDaemonId + " executives due to exception: " + ex.toString(), ex);
    } // catch
    
  } // executivesShutdown()
  
  
  //--------------------------------------------------------------------------
  
  protected void setDaemonId(final String _strId) {
    // Affects later log messages and thread names; a thread group created by an earlier startup
    // keeps its old name.
    this.strDaemonId = _strId;
  } // setDaemonId()
  
  
  //--------------------------------------------------------------------------
  
  public String getDaemonId() {
    return this.strDaemonId;
  } // getDaemonId()
  
  
  //--------------------------------------------------------------------------

  /*package*/ void setAutostartExecutives(final boolean _autostartExecutives) {
    // Read by executiveStartup, so it has to be set before startup() to take effect.
    this.fAutostartExecutives = _autostartExecutives;
  } // setAutostartExecutives()
  
  
  //--------------------------------------------------------------------------

  /*package*/ void setWaitForCompleteStartup(final boolean _waitForCompleteStartup) {
    // Read once by startup() to choose between running startup on the caller's thread and on a new
    // pool thread.
    this.fWaitForCompleteStartup = _waitForCompleteStartup;
  } // setWaitForCompleteStartup()
  
  
  //--------------------------------------------------------------------------

  protected boolean isWaitForCompleteStartup() {
    return this.fWaitForCompleteStartup;
  } // isWaitForCompleteStartup()
  
  /**
   * These capture flags are static, so they are shared by every daemon in the VM and are false
   * until code in this package sets them.
   */
  public static boolean isFormEntryCaptureEnabled() {
    return formEntryCaptureEnabled;
  }
  
  public static boolean isFormExitCaptureEnabled() {
    return formExitCaptureEnabled;
  }
  
  public static boolean isFieldTabOffCaptureEnabled() {
    return fieldTabOffCaptureEnabled;
  }  
  
  /**
   * Holds the char default of zero until setYesResponseChar runs.
   */
  public static char getYesResponseChar() {
    return yesResponseChar;
  }
  
  /**
   * Set the 'Yes' response character at the MTF server level.
   * @param yesChar : the character to be set as a 'Yes' response, this should either 
   *                  be a letter or digit.
   * @throws IllegalArgumentException
   */
  public static void setYesResponseChar(char yesChar) 
                                                     throws IllegalArgumentException
  {
    // Only letters and digits pass; the stored value is upper-cased, so 'y' is kept as 'Y' and '?'
    // throws.
    if(!Character.isLetterOrDigit(yesChar))
      throw new IllegalArgumentException("Invalid argument passed in! " + 
                  "'Yes' response character must either a letter or digit.");
    
    // Set it in upper case
    yesResponseChar = Character.toUpperCase(yesChar);
    log.info("'Yes' response character is set to [" + yesResponseChar + "] " +
    		"at the MTF server level.");
  }
  
  public static char getNoResponseChar() {
    return noResponseChar;
  }
  
  /**
   * Set the 'No' response character at the MTF server level.
   * @param noChar : the character to be set as a 'No' response, this should either 
   *                  be a letter or digit.
   * @throws IllegalArgumentException
   */
  public static void setNoResponseChar(char noChar) throws IllegalArgumentException
  {
    // Same rule as the yes character: 'n' is stored as 'N', and punctuation throws.
    if(!Character.isLetterOrDigit(noChar))
      throw new IllegalArgumentException("Invalid argument passed in! 'No' response" +
          " character must either a letter or digit.");
    
    noResponseChar = Character.toUpperCase(noChar);
    log.info("'No' response character is set to [" + noResponseChar + "] " +
                "at the MTF server level.");
    
  }
  
  //--------------------------------------------------------------------------
  
  public static final String DEFAULT_DAEMON_LOCATOR = "Terminal";
  
  private boolean fAutostartExecutives = true;
  private boolean fWaitForCompleteStartup = false;
  /**
   * Volatile because other threads poll these flags, such as exit()'s watcher thread and the
   * startup pool thread.
   */
  private volatile boolean sboolStartupError;
  private volatile boolean sboolDaemonStarting;
  private volatile boolean sboolDaemonStopping;
  private volatile boolean sboolDaemonReady;
  private Map<String, IDaemonExecutive> mapOfExecutives;
  private ReentrantLock lockBusState;
  private Thread thrdShutdownHook;
  private String strUserId;
  private String strDaemonId;
  private List<String> lstOfExecutiveIds;
  private Map<String, String> mapTerminalSettings;
  private String dataDir;
  
  /**
   * Capture flags for form entry, form exit and field tab-off events.
   */
  static boolean formEntryCaptureEnabled = false;
  static boolean formExitCaptureEnabled = false;
  static boolean fieldTabOffCaptureEnabled = false;
  
  private static char yesResponseChar;
  private static char noResponseChar;
    
  private static final Logger log = Logger.getLogger(ADaemonBootstrapper.class);
  
} // public abstract class ADaemonBootstrapper
