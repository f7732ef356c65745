package com.belberen.mtf.logging;

import org.apache.log4j.Level;
import org.apache.log4j.MDC;

/**
 * Starts and stops the tracing of the current session. The session's
 * TraceState is the one the caller put in the log4j MDC of this thread.
 */
public final class TraceUtils {

	private TraceUtils() {
	}

	/**
	 * Opens the trace file of the current session and traces all packages at
	 * every level into it.
	 * 
	 * @param fileName
	 *            The trace file
	 * @param append
	 *            True to append to an existing file, false to start it anew
	 */
	public static void enableSessionTracing(String fileName, boolean append)
			throws LoggingException {
		TraceState traceState = currentTraceState();
		traceState.closeLogging();
		traceState.setLogFileName(fileName);
		traceState.setFilters(TraceLevelConverter.getFiltersFromLevel("*"));
		traceState.setupLogging(!append, append);
		traceState.setLogLevel(Level.ALL);
	}

	/**
	 * Closes the trace file of the current session.
	 */
	public static void closeSessionTracing() throws LoggingException {
		currentTraceState().closeLogging();
	}

	private static TraceState currentTraceState() throws LoggingException {
		Object traceState = MDC.get(TraceState.class.getName());
		if (!(traceState instanceof TraceState)) {
			throw new LoggingException("No trace state for this session");
		}
		return (TraceState) traceState;
	}
}
