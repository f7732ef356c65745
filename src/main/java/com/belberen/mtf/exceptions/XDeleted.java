package com.belberen.mtf.exceptions;

/**
 * This exception would be thrown when a deleted object is attempted to be
 * access or modified.
 * 
 *
 */
public class XDeleted extends XInvalidState {
	/**
	 * It extends XInvalidState, so handlers for XInvalidState also receive it, as they do
	 * XReadOnly.
	 */
	private static final long serialVersionUID = 3690481311785431861L;

	/**
	 * @param _strMessage
	 */
	public XDeleted(String _strMessage) {
		super(_strMessage);
	}

	/**
	 * @param _strMessage
	 * @param _aobjMessageArgs
	 */
	public XDeleted(final String _strMessage,
						 final Object... _aobjMessageArgs) {
		// When no arguments are given, the single-string constructor is chosen rather than this
		// one.
		super(_strMessage, _aobjMessageArgs);
	}

	/**
	 * @param _ex
	 * @param _strMessage
	 */
	public XDeleted(final Throwable _ex,
						 final String _strMessage) {
		super(_ex, _strMessage);
	}

	/**
	 * @param _ex
	 * @param _strMessage
	 * @param _aobjMessageArgs
	 */
	public XDeleted(final Throwable _ex,
						 final String _strMessage,
						 final Object... _aobjMessageArgs) {
		super(_ex, _strMessage, _aobjMessageArgs);
	}
}
