package com.belberen.mtf.exceptions;

/**
 * This runtime exception indicates that an I/O operation failed.
 * 
 *
 */
public class XIOFailed extends XRuntimeException {
	/**
	 * A sibling of XInvalidArg and XInvalidState under XRuntimeException, so handlers for those do
	 * not catch it.
	 */
	private static final long serialVersionUID = 3257571693831664180L;

	/**
	 * @param _strMessage
	 */
	public XIOFailed(final String _strMessage) {
		super(_strMessage);
	}

	/**
	 * @param _strMessage
	 * @param _aobjMessageArgs
	 */
	public XIOFailed(final String _strMessage,
						 final Object... _aobjMessageArgs) {
		super(_strMessage, _aobjMessageArgs);
	}

	/**
	 * @param _ex
	 * @param _strMessage
	 */
	public XIOFailed(final Throwable _ex,
						 final String _strMessage) {
		// Passing the underlying I/O exception as the cause keeps it attached for later
		// inspection.
		super(_ex, _strMessage);
	}

	/**
	 * @param _ex
	 * @param _strMessage
	 * @param _aobjMessageArgs
	 */
	public XIOFailed(final Throwable _ex,
						 final String _strMessage,
						 final Object... _aobjMessageArgs) {
		super(_ex, _strMessage, _aobjMessageArgs);
	}
}
