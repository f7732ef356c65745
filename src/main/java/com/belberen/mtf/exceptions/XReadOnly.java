package com.belberen.mtf.exceptions;

/**
 * This exception indicates a user has attempted to modify a readonly object.
 * 
 *
 * @see XInvalidState
 */
public class XReadOnly extends XInvalidState {
	/**
	 * Like XDeleted, it extends XInvalidState, so a handler for XInvalidState receives both.
	 */
	private static final long serialVersionUID = 3545518395949855799L;

    /***
	 * @param _strMessage
	 */
	public XReadOnly(final String _strMessage) {
		super(_strMessage);
	}

	/**
	 * @param _strMessage
	 * @param _aobjMessageArgs
	 */
	public XReadOnly(final String _strMessage,
						 final Object... _aobjMessageArgs) {
		super(_strMessage, _aobjMessageArgs);
	}

	/**
	 * @param _ex
	 * @param _strMessage
	 */
	public XReadOnly(final Throwable _ex,
						 final String _strMessage) {
		// The cause is kept as the nested exception, while getMessage still returns only this
		// message.
		super(_ex, _strMessage);
	}

	/**
	 * @param _ex
	 * @param _strMessage
	 * @param _aobjMessageArgs
	 */
	public XReadOnly(final Throwable _ex,
						 final String _strMessage,
						 final Object... _aobjMessageArgs) {
		super(_ex, _strMessage, _aobjMessageArgs);
	}
}
