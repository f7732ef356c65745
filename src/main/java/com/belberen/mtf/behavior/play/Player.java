/*
 * Plays back recorded input by reading a UTF-8 event file one line per call to getNextEvent and
 * turning each line into a PlayEvent. Lines tagged <PE> or <FIELD> carry eight comma-separated
 * tokens. <SQL> lines also run the quoted command in token 4 on the Moca connection and use its
 * first value as the mask. <DELAY> lines sleep when pausing is enabled, and <SUSPEND> freezes
 * reading until setSuspended(false). A null return means no more events, a _STOP_ event marks a
 * malformed line, and stopPlayer closes the file once.
 */
package com.belberen.mtf.behavior.play;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaInterruptedException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.client.MocaConnection;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.MtfInterruptedException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.log4j.Logger;

/**
 * Plays back recorded events read from a given file.
 */
public class Player {
    BufferedReader _br;
    /**
     * Starts true so that stopPlayer does nothing when the file could not be opened and the reader
     * was never created.
     */
    boolean _isStopped = true;
    boolean _isPauseEnabled = false;
    /**
     * Used only to run the command of <SQL> lines; the one- and two-argument constructors leave it
     * null.
     */
    private MocaConnection _mcRef;
    /**
     * Once set, getNextEvent returns a suspended sentinel without reading any line until
     * setSuspended(false) clears it.
     */
    boolean _isSuspended = false;


    public Player(String fileName) {
        this(fileName,false);
    }
    
    public Player(String fileName, boolean isWithDelay) {
        this(fileName,null, isWithDelay);
    }
    
    public Player(String fileName, MocaConnection mc, boolean isWithDelay) {
        try {
            // Opens the file as UTF-8; only on success is the player marked running.
            _br =  new BufferedReader(new InputStreamReader(new FileInputStream(fileName), Charset.forName(MtfConstants.CHAR_ENCODING_UTF_8)));
            _isStopped = false;
            log.trace("<PLAYER> PLAYER CREATED!");
            setPauseEnabled(isWithDelay);
            
            _mcRef = mc;
            
            _isSuspended = false;

        }
        catch (FileNotFoundException fnf) {
            // A missing file leaves the reader null and the player stopped, so every later
            // getNextEvent call returns null.
            fnf.fillInStackTrace();
            stopPlayer();
        }       
        
    }

    /**
     * stop the player from reading the key event file
     */
    public void stopPlayer()
    {
        if (_isStopped) {
            return;
        }
        
        log.trace("<PLAYER> REQUESTED TO STOP PLAYING!");
        
        // An exception is built only to capture the current call stack, so the trace log shows
        // which caller stopped playback.
        Throwable t = new Exception();
        
        StackTraceElement[] e = t.getStackTrace();
        
        // The method returns early when already stopped, so the condition holds for the whole loop
        // and every frame is logged.
        for (int i = 0; i<e.length&&!_isStopped; i++)
        {
            log.trace("<PLAYER>"+e[i]);

        }
        
        try {
            _br.close();
            // The stopped flag is set only after the reader closes; if closing fails, the player
            // stays marked running.
            _isStopped = true;
        }
        catch (IOException ioe){
            ioe.fillInStackTrace();
        }

              
    }
    
    /**
     * get Next key event from the file (FIFO) 
     */
    public PlayEvent getNextEvent() 
    {
        PlayEvent returnedEvent = null;
        
        // While suspended, no line is consumed; each call returns a fresh sentinel of type
        // Suspended.
        if (isSuspended()) {
             returnedEvent  = new PlayEvent("_SUSPENDED_",
                     "_SUSPENDED_",
                     PlayEvent.EEventType.Suspended,
                     '_',
                     "_SUSPENDED_");
             return returnedEvent;
        }
        
        // A null reader means the file never opened; null tells the caller there are no events.
        if (_br == null)
            return returnedEvent;
        
        String val;
        try {
            val = _br.readLine();
            if (val!=null)
                val = val.trim();
            else {
                // End of the recorded events
                stopPlayer();
                return returnedEvent;
            }
            
            // A <SUSPEND> line switches the player into suspended mode; the lines after it are
            // read only after setSuspended(false).
            if (val.startsWith("<SUSPEND>"))
            {
                _isSuspended = true;
                returnedEvent = new PlayEvent("_SUSPENDED_",
                        "_SUSPENDED_",
                        PlayEvent.EEventType.Suspended,
                        '_',
                        "_SUSPENDED_");
                return returnedEvent;
            }

            // Lines not tagged <PE> or <FIELD> are either SQL lookups or delays; delay lines while
            // pausing is disabled, and any unrecognized line, are skipped by recursing to the next
            // line.
            if (!( ( val.startsWith("<PE>") ) || (val.startsWith("<FIELD>"))  ) )
            {
                if ( val.startsWith("<SQL>") ) {
                    
                    // Drops the five-character <SQL> tag.
                    val = val.substring(5);
                    val = val.trim();
                    
                    // A record has eight comma-separated tokens: token 0 is ignored, and tokens 1
                    // to 7 become form, field, type, character, key id, mask and field value. A
                    // comma inside the command text adds a token, so the line is rejected.
                    String[] events = val.split(",");
                    
                    if (events.length!=8) {
                        // A malformed line yields a _STOP_ event of Unknown type and ends
                        // playback.
                        returnedEvent = new PlayEvent("_STOP_",
                                "_STOP_",
                                PlayEvent.EEventType.Unknown,
                                '_',
                                "_STOP_");
                        
                        log.fatal("Invalid Key Event. Unable to parse " + val + " \n " +
                        		"Expected 8 Tokens, got " + events.length + ". Stopping Playback");
                        
                        for (int i = 0; i<events.length; i++) {
                            log.trace("Token # " + i + " = " + events[i]);
                        }
                        
                        stopPlayer();
                        return returnedEvent;
                    }

                    // Token 4 holds the command; one surrounding pair of double quotes is removed,
                    // so a token written as "abc" with quotes runs abc.
                    String sql = events[4];
                    sql = sql.trim();
                    
                    if (sql.startsWith("\""))
                        sql = sql.substring(1);
                    
                    if (sql.endsWith("\""))
                        sql = sql.substring(0, sql.length() - 1);
                    
                    try {
                    // The first column of the first row replaces token 6, the mask: strings are
                    // used as they are, integers and doubles as text, and any other type or an
                    // empty result gives an empty mask.
                    MocaResults mr = _mcRef.executeCommand(sql);
                    if (mr.getRowCount()>0 && mr.getColumnCount()>0)
                    {
                        mr.next();
                        MocaType mt = mr.getColumnType(0);
                        
                        if ( mt.equals(MocaType.STRING) )
                            events[6] = mr.getString(0);
                        else if  ( mt.equals(MocaType.INTEGER) )
                            events[6] = mr.getInt(0) + "";
                        else if ( mt.equals(MocaType.DOUBLE) )
                            events[6] = mr.getDouble(0) + "";
                        else 
                            events[6] = "";
                        
                    }
                    else
                        events[6] = "";

                    }
                    catch (MocaInterruptedException me) {
                        // Interrupts are rethrown as the unchecked MtfInterruptedException so the
                        // caller sees them; other Moca errors are only logged, and the recorded
                        // token 6 is kept.
                        throw new MtfInterruptedException(me.getMessage(),me);
                    }
                    catch (MocaException e) {
                        log.trace("<PLAYER> Encountered Moca Exception", e);
                    }
                    catch (NullPointerException npe) {
                        // With no connection, _mcRef is null and the call throws here; the
                        // recorded token 6 is then kept as the mask.
                        log.trace("<PLAYER> Encountered Null Pointer Exception when attempting to playback SQL");
                    }

                    // The unstripped token 4 is still passed as the character text, so its first
                    // non-blank character, uppercased, becomes the event character.
                    returnedEvent = new PlayEvent(events[1],
                            events[2],
                            events[3],
                            events[4],
                            events[5],
                            events[6],
                            events[7]);
                    
                    returnedEvent.toString();

                    return returnedEvent;
                }

                // Delay events
                
                if (val.startsWith("<DELAY>")&&_isPauseEnabled)
                {
                    try {
                        // The digits after the seven-character <DELAY> tag are the pause in
                        // milliseconds, so <DELAY>250 sleeps a quarter second and then returns the
                        // next line's event.
                        long delay = Integer.parseInt(val.substring(7));
                        log.trace("<PLAYER> Sleeping for "+ delay +" Yawn!");

                        Thread.sleep(delay);
                        log.trace("<PLAYER> is awake and is feeling refreshed");                            
                        return getNextEvent();
                    }
                    catch (NumberFormatException nfe){
                        // Unparsable delay text returns null without stopping the player.
                        return returnedEvent;
                    }
                    catch (InterruptedException ie) {
                        log.trace("<PLAYER> My REM cycle Interrupted");
                        // Restores the interrupt flag that sleep cleared, so callers can still
                        // detect the interrupt.
                        Thread.currentThread().interrupt();

                        return returnedEvent;
                    }
                    catch (Exception e) {
                        e.fillInStackTrace();
                        return returnedEvent;
                    }
                }
                
                else
                    return getNextEvent();
                
            }

            // Strips the four-character <PE> tag or the seven-character <FIELD> tag; both carry
            // the same layout, for example <PE> 0,FORM1,FLD1,KE,a,ENTER,mask,value.
            if (val.startsWith("<PE>"))
                val = val.substring(4);
            else
                val = val.substring(7);
            
            val = val.trim();
            
            String[] events = val.split(",");
            
            if (events.length!=8)
            {
                returnedEvent = new PlayEvent("_STOP_",
                        "_STOP_",
                        PlayEvent.EEventType.Unknown,
                        '_',
                        "_STOP_");
                
                log.fatal("Invalid Key Event. Unable to parse " + val + " \n " +
                		"Expected 8 Tokens, got " + events.length + ". Stopping Playback");
    
                for (int i = 0; i<events.length; i++) {
                    log.trace("Token # " + i + " = " + events[i]);

                }
                
                stopPlayer();

                return returnedEvent;
            }


            returnedEvent = new PlayEvent(events[1],
                events[2],
                events[3],
                events[4],
                events[5],
                events[6],
                events[7]);
            
            returnedEvent.toString();

            return returnedEvent;
            
        }
        catch (IOException ioe) {
            // A read failure stops playback and returns null, the same result as end of file.
            ioe.fillInStackTrace();
            stopPlayer();
            return returnedEvent;
        }
        
        
    }
    
    public boolean isPauseEnabled() {
        return _isPauseEnabled;
    } 
    
    /**
     * When enabled, <DELAY> lines pause playback; otherwise getNextEvent skips them.
     */
    public void setPauseEnabled(boolean isPauseEnabled) {
        this._isPauseEnabled = isPauseEnabled;
        if (isPauseEnabled)
            log.trace("<PLAYER> is Pause Enabled");
    }
    
    public boolean isSuspended() {
        return _isSuspended;
    }

    /**
     * Clearing the flag lets the next getNextEvent call resume reading with the line after the
     * <SUSPEND> line.
     */
    public void setSuspended(boolean isSuspended) {
        this._isSuspended = isSuspended;
        if (isSuspended)
            log.trace("<PLAYER> has been Suspended");
        else
            log.trace("<PLAYER> has been Resumed");
    }

    
    
    
    static final Logger log = Logger.getLogger(Player.class);

    
    
    
    
}
