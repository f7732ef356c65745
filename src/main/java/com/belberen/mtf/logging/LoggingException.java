package com.belberen.mtf.logging;

import com.belberen.mtf.MtfException;

/**
 * Thrown when the tracing of a session cannot be set up or closed.
 */
public class LoggingException extends MtfException {

	public LoggingException(String message) {
		super(message);
	}

	public LoggingException(String message, Throwable cause) {
		super(message, cause);
	}

	private static final long serialVersionUID = 42L;
}
