package com.belberen.mtf.terminal.util;

import com.belberen.mtf.MtfInterruptedException;
import com.belberen.mtf.contract.terminal.ITerminalDriver;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.foundation.IActiveObject;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.session.IFrameworkSession;
import com.belberen.mtf.terminal.connection.CMtfTerminalConnection;
import com.belberen.mtf.terminal.presentation.CDisplay;
import com.belberen.mtf.terminal.presentation.CForm;
import com.belberen.mtf.terminal.sessions.CTerminalSession;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * This the thread that reads input from the terminal device.
 */
public class CTerminalInputReader implements IActiveObject, Runnable {  
    
    /**
     * Default constructor.
     * 
     * @param c
     *            The {@link CMtfTerminalConnection} to read from
     * @param session
     *            instance of the CTerminalSession
     */
    public CTerminalInputReader(CMtfTerminalConnection c, IFrameworkSession session) {

        // The list of forms also serves as its own lock for every queue operation; stateLock
        // guards only thread start and stop.
        _connection = c;
        tio = _connection.getITerminalDriver();
        stateLock = new Object();
        isRunning = false;

        // Initialize the screens unit
        lstForms = new LinkedList<CForm>();
        // Any other IFrameworkSession implementation fails here with ClassCastException.
        this.session = (CTerminalSession)session; 
    }
    
    /**
     * Check for the existence of the given form ID in the type ahead queue.
     * 
     * @param _strFormId The form ID to search for.
     * 
     * @return <code>null</code> if the form ID does not exist in the queue.
     */
    public CForm contains(String _strFormId) {

        CForm frm = null;

        if (_strFormId == null) {
            return null;
        }

        synchronized (lstForms) {

            // Matching ignores case, and the first hit from the top of the queue wins.
            String strForm = _strFormId.toUpperCase();
            Iterator<CForm> iterForms = lstForms.iterator();
            while (iterForms.hasNext()) {

                CForm frmLocal = iterForms.next();
                if (frmLocal.getIdentifier().toUpperCase().compareTo(strForm) == 0) {

                    frm = frmLocal;
                    break;
                }
            }
        }
        return frm;
    }

    /**
     * Set the connection instance.
     * 
     * @param c The new <code>CMtfTerminalConnection</code> object.
     */
    public void setConnection(CMtfTerminalConnection c) {

        _connection = c;
        // Only the fields change. A running read loop keeps the connection it captured when it
        // started.
        tio = _connection.getITerminalDriver();
    }
    
    /**
     * Setup the reader thread for this connection.
     * 
     * @throws XFailedRequest thrown if setup fails.
     * @throws XInvalidRequest thrown if the reader is already started.
     */
    @Override
    public void startup() throws XFailedRequest, XInvalidRequest {

        synchronized (stateLock) {

            // Only a live thread is rejected, so a reader whose thread has ended can be started
            // again.
            if (thrdTerminalReader != null && thrdTerminalReader.isAlive()) {
                throw new XInvalidRequest("Terminal input reader is already started");
            }
            
            try {

                // Create the dedicated terminal read thread
                thrdTerminalReader = new Thread(this);
                // Daemon, so this thread alone never keeps the JVM running.
                thrdTerminalReader.setDaemon(true);

                log.debug("Starting terminal input reader to handle terminal input");

                // Set the running flag
                isRunning = true;

                // Start the reader thread
                thrdTerminalReader.start();
            }
            catch (Exception ex) {
                log.error("Failed to start up terminal input reader", ex);
                throw new XFailedRequest(ex, "Failed to start up terminal input reader");
            }
        }
    }

    /**
     * Shuts down this thread.
     */
    @Override
    public void shutdown() {

        synchronized (stateLock) {

            try {

                if (thrdTerminalReader == null) {
                    log.debug("Terminal input reader worker"
                            + " thread not created");
                    return;
                }

                try {

                    // isRunning is cleared before the interrupt, so the loop stops at its next
                    // check even when it is not blocked.
                    log.debug("Interrupting terminal input reader"
                            + " from handling terminal input");
                    
                    // Set the running flag
                    isRunning = false;

                    // Interrupt the thread
                    thrdTerminalReader.interrupt();
                }
                finally {

                    // Clear the dedicated terminal read thread
                    thrdTerminalReader = null;
                    // Cleared here, which is why run() holds its own copy of the connection.
                    _connection = null;
                    tio = null;
                }
            }
            catch (Exception ex) {
                log.error("Failed to cleanly shut down the terminal input reader", ex);
            }
        }
    }
    
    /**
     * Clean up all open forms. This is a hint for cleaning up objects registered
     * in this class.
     */
    public void cleanup() {

        synchronized (lstForms) {
            lstForms.clear();
        }
    }
    
    /**
     * Push a form onto the input queue, the form is placed in 
     * its proper place by its priority, ahead of the first form
     * with an equal or lower priority.
     * 
     * @param _frm The form to be pushed onto the input stack.
     * 
     * @return <code>true</code>if the form was placed 
     *         at the top of the stack.
     */
    public boolean pushFormInputQueue(CForm _frm) {

        synchronized (lstForms) {

            // Index 0 is the top of the queue. A higher priority ordinal sits nearer the top, and
            // a new form goes ahead of the existing forms of equal priority. Example: ordinals
            // [3,2,1] plus a new 2 gives [3,new,2,1] and returns false.
            int i = 0;
            
            for (CForm frm : lstForms) {

                if ( _frm.getPriority().ordinal() >= frm.getPriority().ordinal() ) {
                    lstForms.add(i, _frm);
                    // Leaving the loop right after the insert means the iterator is never advanced
                    // over the changed list.
                    break;
                }
                i++;
            }
            
            // After an insert the size has grown past i, so this is true only when nothing was
            // inserted. On an empty queue i is 0 and the size is 0, so the form is appended and
            // true is returned.
            if (i == lstForms.size()) {
                lstForms.addLast(_frm);
            }

            return i==0;
        }
    }
    
    /**
     * Checks if the specified form is on top of the queue.
     * 
     * @param _frm The form to be queried.
     * 
     * @return <code>true</code> if the form is the first one in the input queue.
     */
    public boolean isTopmostForm(CForm _frm) {

        synchronized (lstForms) {
            
            if (lstForms.isEmpty()) {
                return false;
            }
            
            // This compares identity, not equals.
            if (lstForms.getFirst() == _frm) {
                return true;
            }
            return false;
        }
    }
    
    /**
     * Pop a form from the input type ahead queue, must be called by a released form 
     * for proper LIFO cleanup of the input stack. A forced refresh is then
     * initiated for the next form on top of the input form queue.
     * 
     * @param _frm The form to remove from the input queue.
     */
    public void popFormInputQueue(CForm _frm) {
        
        try {

            CForm frmTop = null;
            synchronized (lstForms) {

                // The display is told before the form leaves the queue, while the lock is held.
                _frm.getDisplay().formReleased(_frm);

                // Remove this form from the stack
                lstForms.remove(_frm);

                // If there are forms left in the queue, refresh the topmost one
                if (false == lstForms.isEmpty()) {
                    // If _frm was not in the queue, nothing is removed and the current top is
                    // still refreshed.
                    frmTop = lstForms.getFirst();
                }
            }

            // Check if another form has to be refreshed
            if (null != frmTop) {
                ((CDisplay)frmTop.getDisplay()).setDisplayDamaged(true);
                // The refresh runs after the lock is released, so the queue lock is not held while
                // the form redraws.
                frmTop.refresh();
            }
            
            // Trace the form stack after the pop
            log.trace("<Post popFormInputQueue> for " + _frm.getIdentifier());
            printFormStack(); 
        }
        catch (MtfInterruptedException e) {
            // Interruption is passed up. Any other failure is only logged.
            throw e;
        }
        catch (Exception ex) {
            log.warn("A problem occurred while popping form [" + _frm.getIdentifier() + "] input queue", ex);
        }
    }
    
    /**
     * Prints the current stack to the trace spool.
     */
    public void printFormStack() {
        
        // Avoid the heavy string buffer manipulation if not tracing
        if (false == log.isTraceEnabled()) {
            return;
        }
        
        synchronized (lstForms) {

            log.trace("+---------------------------------------");
            log.trace("|              FORM STACK");
            log.trace("|");
            // Location 0 is the top form.
            for (int t=0;t<lstForms.size();t++) {
                log.trace("|  Location: "+t+" >> Form: "+lstForms.get(t).getIdentifier());
            }
            log.trace("+---------------------------------------");
        }
    }
    
    /**
     * Prints the current stack to the given writer.
     * 
     * @param sw an instance of {@code StringWriter} to which to write a log message trace.
     */
    public void printFormStack(StringWriter sw) {
        
   
        sw.append("+---------------------------------------\n");
        sw.append("|              FORM STACK\n");
        sw.append("|\n");
        synchronized (lstForms) {
            for (int t=0;t<lstForms.size();t++) {
                sw.append("|  Location: "+t+" >> Form: "+lstForms.get(t).getIdentifier()+"\n");
            }
        }
        sw.append("+---------------------------------------\n");
        
    }
    
    /**
     * Get a list of forms in the order in which they are displayed on the screen.
     * 
     * @return List if screen ids in order they are displayed on screen.
     */
    public List<String> getFormStack() {
        // This is a copy of the identifiers, top form first; the queue itself is not exposed.
        synchronized (lstForms) {
            List<String> formStack = new ArrayList<String>(lstForms.size());
            for(CForm form: lstForms) {
                formStack.add(form.getIdentifier());
            }
            return formStack;
        }
    }

    /**
     * The thread's main loop, reads key events from the terminal until the
     * reader is stopped, interrupted or the connection ends.
     */
    @Override
    public void run() {

        try {
            // Example: device code "ABC" on the third reader started in this JVM gives "ABC-TIR3".
            // The counter is shared by all readers.
            Thread.currentThread().setName(_connection.getDeviceCode() + "-TIR" + TIR_COUNT.incrementAndGet());
            log.info(Thread.currentThread().getName() + " started handling terminal input");
        }
        catch(Exception e) {
            log.error("Could not set the name of terminal input reader thread to associate it with the device code of the client session.", e);
            log.info("Terminal input reader started handling terminal input");
        }

        // Kept locally because shutdown() sets _connection and tio to null while this thread may
        // still be running.
        CMtfTerminalConnection currentConnection = _connection;
        ITerminalDriver currentTio = tio;

        try {

            // Push an initial timeout key event when the thread starts off
            session.pushKeyEvent(-1);

            int nKeyEvent = 0;
            
            // Enter the read/update loop
            while (isRunning) {
                
                if (Thread.interrupted()) {

                    throw new InterruptedException();
                }
                
                nKeyEvent = currentTio.read();
                
                // Codes from -9 to -1 end the loop. Zero, positive values and codes of -10 or less
                // are passed on; a shifted TAB at -2147483639 is one of these.
                if(nKeyEvent >= 0 || nKeyEvent <= -10) {
                    // An inactive connection stops reading before the key is pushed, so that last
                    // key is dropped.
                    if(!currentConnection.isActive()){
                        log.info("Terminal connection is not alive,stop reading key from terminal, last key got is:"+nKeyEvent);
                        break;
                    }
                    session.pushKeyEvent(nKeyEvent);
                } else { 
                    break;
                }
            }
        }
        catch (InterruptedException ex) {
            log.debug("Terminal input reader thread received interrupt");
        }

        // Just for good measure, clear any outstanding interrupt state
        Thread.interrupted();

        log.info("Terminal input reader stopped handling terminal input");
      
        if (session != null) {
            // Any exit that reaches this point, including shutdown() and an interrupt, is reported
            // as a connection failure. Runtime exceptions thrown in the loop are not caught, so
            // they skip this call.
            session.connectionFailure(currentConnection.getITerminalConnection());
        }
    }
    
    /**
     * Get the top form in the system.
     * 
     * @return The topmost form in the system.
     */
    public CForm getTopForm() {
        
        synchronized (lstForms) {
            
            // Returns null on an empty queue.
            if(!lstForms.isEmpty()) {
                return lstForms.getFirst();
            }
        }
        return null;
    }
    
    /**
     * Get the previous form from the stack.  
     * This returns the base form (index 0) if the stack size is 1,
     * and the previous form otherwise which is generally location 1:  
     * location 0 is the base form, and location 1 is the lastform on top of the base form.
     * 
     * @return the previous form
     */
    public IForm getPreviousForm() {
        
        IForm frm = null;
        
        synchronized (lstForms) {
           // Index 0 is the top form, so index 1 is the one just beneath it. On an empty queue
           // get(0) throws IndexOutOfBoundsException.
           if(lstForms.size() > 1) {
               frm = lstForms.get(1);
           } else {
               log.warn("Unable to retrieve previous form, returning base form instead.");
               frm = lstForms.get(0);
               log.debug(frm.getIdentifier() + " May not be what you are looking for!");
           }
        }
        
        return frm;
    }

    /**
     * Return the terminal connection reader thread Identifier
     */
    public Long getReaderThreadId() {
        // Null before startup() and after shutdown().
        return (thrdTerminalReader == null ? null : Long.valueOf(thrdTerminalReader.getId()));
    }

    /** Default logger instance. */
    private static final Logger log = Logger.getLogger(CTerminalInputReader.class);

    private static final AtomicInteger TIR_COUNT = new AtomicInteger(0);
    
    /** The instance of the session which owns this instance */
    private CTerminalSession session;

    /**
     * The type ahead queue
     */
    private LinkedList<CForm> lstForms;

    /**
     * Dedicated terminal reader thread
     */
    private Thread thrdTerminalReader;
    
    /**
     * Running flag of this reader thread
     */
    private volatile boolean isRunning;

    /**
     * The reference to the {@link ITerminalDriver} implementation, i.e. the connection
     * to the physical terminal device.
     */
    private ITerminalDriver tio;
    
    /**
     * The connection.
     */
    private CMtfTerminalConnection _connection;

    /**
     * Internal state locking mechanism.
     */
    private final Object stateLock;

}
