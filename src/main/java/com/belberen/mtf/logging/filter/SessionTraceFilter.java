/*
 * Decides per log4j event whether to write it, using the TraceState that the event's MDC holds
 * under the TraceState class name.
 */
package com.belberen.mtf.logging.filter;

import com.belberen.mtf.logging.TraceState;

import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

public class SessionTraceFilter extends Filter {

    @Override
    public int decide(LoggingEvent loggingEvent) {
        Object traceState = loggingEvent.getMDC(TraceState.class.getName());
        if (traceState instanceof TraceState) {
            TraceState t = (TraceState)traceState;
            if (!t.isEnabled()) {
                return Filter.DENY;
            }
            
            // A matching filter's value is returned as is, so -1 means DENY and 0 means NEUTRAL;
            // with no match, NEUTRAL lets the event pass.
            return t.loggerFiltered(loggingEvent.getLoggerName(), Integer.valueOf(Filter.NEUTRAL));
        }
        
        return Filter.DENY;
    }
}
