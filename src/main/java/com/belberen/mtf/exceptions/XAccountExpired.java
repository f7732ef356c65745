package com.belberen.mtf.exceptions;

/**
 * This exception indicates a radio account expiration;
 * 
 */
public class XAccountExpired extends XInvalidRequest {
	/**
	 * A handler for XInvalidRequest also catches this, since it extends that class.
	 */
	private static final long serialVersionUID = 4050762702001289524L;

	/**
	 * @param _strMessage
	 */
	public XAccountExpired(String _strMessage) {
		super(_strMessage);
	}

	/**
	 * @param _strMessage
	 * @param _aobjMessageArgs
	 */
	public XAccountExpired(final String _strMessage,
						 final Object... _aobjMessageArgs) {
		// Arguments go through RazorMessage, so each appears in square brackets: {0} with 7 gives
		// [7].
		super(_strMessage, _aobjMessageArgs);
	}

	/**
	 * @param _ex
	 * @param _strMessage
	 */
	public XAccountExpired(final Throwable _ex,
						 final String _strMessage) {
		super(_ex, _strMessage);
	}

	/**
	 * @param _ex
	 * @param _strMessage
	 * @param _aobjMessageArgs
	 */
	public XAccountExpired(final Throwable _ex,
						 final String _strMessage,
						 final Object... _aobjMessageArgs) {
		super(_ex, _strMessage, _aobjMessageArgs);
	}
}
