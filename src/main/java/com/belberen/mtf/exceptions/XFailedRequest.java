package com.belberen.mtf.exceptions;

/**
 * This exception indicates that a request thru the API interface
 * could not be completed as requested.
 * 
 *
 */
public class XFailedRequest extends AXException {
	/**
	 * Declared by IEntity.validate. As an AXException it is checked, so callers of validate must
	 * catch or declare it.
	 */
	private static final long serialVersionUID = 3978144357151223860L;

    /***
	 * @param _strMessage
	 */
	public XFailedRequest(final String _strMessage) {
		super(_strMessage);
	}

	/**
	 * @param _strMessage
	 * @param _aobjMessageArgs
	 */
	public XFailedRequest(final String _strMessage,
						 final Object... _aobjMessageArgs) {
		super(_strMessage, _aobjMessageArgs);
	}

	/**
	 * @param _ex
	 * @param _strMessage
	 */
	public XFailedRequest(final Throwable _ex,
						 final String _strMessage) {
		super(_ex, _strMessage);
	}

	/**
	 * @param _ex
	 * @param _strMessage
	 * @param _aobjMessageArgs
	 */
	public XFailedRequest(final Throwable _ex,
						 final String _strMessage,
						 final Object... _aobjMessageArgs) {
		// Each argument is wrapped in square brackets when substituted into the message.
		super(_ex, _strMessage, _aobjMessageArgs);
	}

}
