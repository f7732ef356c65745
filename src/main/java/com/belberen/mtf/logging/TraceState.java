package com.belberen.mtf.logging;

import com.belberen.mtf.logging.filter.FilterBase;
import com.belberen.mtf.logging.filter.ListMatch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.helpers.OnlyOnceErrorHandler;
import org.apache.log4j.helpers.QuietWriter;

/**
 * Represents the trace state for an MTF session. It contains the filter
 * information, logging level and the file writer (if logging is enabled).
 */
public class TraceState extends FilterBase {

	/**
	 * Constructor
	 * 
	 * @param sessionID
	 *            The session ID
	 */
	public TraceState(String sessionID) {
		_sessionID = sessionID;
	}

	/**
	 * Replaces the filter list with the entries of the given list.
	 * 
	 * @param filterList
	 */
	public void setFilters(List<ListMatch> filterList) {
		synchronized (_filters) {
			_filters.clear();
			_filters.addAll(filterList);
		}
	}

	/**
	 * Returns true if logging is enabled otherwise false if it is turned off.
	 */
	public boolean isEnabled() {
		return this._writer != null && !_logLevel.isGreaterOrEqual(Level.OFF);
	}

	/**
	 * Returns the log file name. It may be null if logging has not been enabled
	 * for this session.
	 */
	public String getLogFileName() {
		return _logFileName;
	}

	/**
	 * Sets the log file name
	 * @param logFileName Log file name
	 */
	public void setLogFileName(String logFileName) {
		_logFileName = logFileName;
	}

	/**
	 * Returns the log level for this session.
	 */
	public Level getLogLevel() {
		return _logLevel;
	}

	/**
	 * Sets the log level for this session.
	 */
	public void setLogLevel(Level logLevel) {
		if (logLevel == null)
			logLevel = Level.OFF;
		_logLevel = logLevel;
	}

	/**
	 * Returns the session ID.
	 */
	public String getSessionID() {
		return _sessionID;
	}

	/**
	 * Returns the writer for this session.
	 */
	public Writer getWriter() {
		return _writer;
	}

	/**
	 * Override from <code>Object</code>
	 * 
	 * @return The session ID
	 */
	@Override
	public String toString() {
		return _sessionID;
	}

	/**
	 * Close the tracing and flush the log file
	 */
	public void closeLogging() {
		if (this._writer != null) {
			try {
				this._writer.flush();
				this._writer.close();
			} catch (IOException ioe) {
				// Ignore the exception for now
			}

			_writer = null;

		}

		// Turn off logging.
		_logLevel = Level.OFF;
	}

	/**
	 * Returns true if this logger is filtered out.
	 * 
	 * @param strPackage
	 *            The logger name (package).
	 * @return - True if it does not need to be traced or false if it does need
	 *         to be traced.
	 */
	public boolean loggerFiltered(String strPackage) {
		Integer parsedInt = loggerFiltered(strPackage, Integer.valueOf(-1));
		return parsedInt.intValue() < 0;
	}

	public Integer loggerFiltered(String strPackage, Integer fDefaultValue) {
		if ((strPackage == null) || (_filters == null)) {
			return fDefaultValue;
		}

		synchronized (_filters) {
			return Integer.valueOf(checkFilterList(strPackage, _filters,
					fDefaultValue.intValue()));
		}
	}

	public void setupLogging(final boolean removeFile, final boolean appendFile)
			throws LoggingException {
		if ((_logFileName == null) || _logFileName.isEmpty()) {
			throw new LoggingException("No file name specififed");
		}

		// Create/Open a log file
		File logFile = new File(_logFileName);
		if (logFile.exists() && removeFile) {
			logFile.delete();
		}

		// Set the writer. Use a quiet one to swallow any exceptions.
		try {
			_writer = new QuietWriter(new OutputStreamWriter(
					new FileOutputStream(logFile, appendFile),
					Charset.forName("UTF-8")), new OnlyOnceErrorHandler());
		} catch (IOException e) {
			String message = "An error occured while creating a new log file";

			// Add the exception to the log
			LogLog.error(message, e);

			throw new LoggingException(message, e);
		}
	}

	private String _logFileName = null;
	private List<ListMatch> _filters = new ArrayList<ListMatch>();
	private String _sessionID;
	private Level _logLevel = Level.OFF;
	private Writer _writer;

}
