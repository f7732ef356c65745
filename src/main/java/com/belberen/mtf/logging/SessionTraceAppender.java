package com.belberen.mtf.logging;

import com.belberen.mtf.logging.filter.SessionTraceFilter;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

public class SessionTraceAppender extends AppenderSkeleton {

    /**
     * Default constructor. Add the filter.
     */
    public SessionTraceAppender() {
        
        // Add the filter to this appender.
       addFilter(new SessionTraceFilter());
    }
    
    /**
     * Sets the directory in which to store MTF log files in.
     */
    public void setLogDirectory(String dir) {
        this.logDirectory = dir;
    }
    
    /**
     * Returns the directory in which to store MTF log files in.
     */
    public String getLogDirectory() {
        return logDirectory;
    }

    @Override
    public void activateOptions() {
        
        super.activateOptions();
        
        // Check the log directory
        if (logDirectory == null) {
            logDirectory = "./log";
        }
        
        File fileLogDir = new File(logDirectory);
        fileLogDir.mkdirs();
    }

    @Override
    protected void append(LoggingEvent loggingEvent) {
        
        Object traceState = loggingEvent.getMDC(TraceState.class.getName());
        if (traceState instanceof TraceState) {
            
            // We have a TraceState object, lets see if we have a writer.
            Writer logWriter = ((TraceState)traceState).getWriter();
            if (logWriter != null) {
                subAppend(loggingEvent, logWriter);
            }
        }
        else {
            // We should always have an instance of the trace state.
            LogLog.warn("TraceState is missing from MDC, logging skipped.");
        }
    }

    public void close() {
        // Nothing to close; the writers belong to each TraceState.
    }

    @Override
    public boolean requiresLayout() {
        return true;
    }
    
    protected void subAppend(LoggingEvent event, Writer out) {
        try {
            out.write(this.layout.format(event));
            
            if (this.layout.ignoresThrowable()) {
                String[] s = event.getThrowableStrRep();
                if (s != null) {
                    int len = s.length;
                    for (int i = 0; i < len; i++) {
                        out.write(s[i]);
                        out.write(Layout.LINE_SEP);
                    }
                }
            }
            
        } catch (IOException e) {
            // Ignore for now
        }
    }

    private String logDirectory;
}
