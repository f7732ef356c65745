package com.belberen.mtf.exceptions;

/**
 * This exception indicates an empty object was or result from, be generated.
 * 
 *
 */
public class XEmptyObject extends XInvalidArg {
	/**
	 * It extends XInvalidArg, so a handler for XInvalidArg also catches it.
	 */
	private static final long serialVersionUID = 5821124309965131948L;	

	/**
	 * @param _strMessage
	 */
	public XEmptyObject(String _strMessage) {
		super(_strMessage);
	}

	/**
	 * @param _strMessage
	 * @param _aobjMessageArgs
	 */
	public XEmptyObject(final String _strMessage,
						 final Object... _aobjMessageArgs) {
		super(_strMessage, _aobjMessageArgs);
	}

	/**
	 * @param _ex
	 * @param _strMessage
	 */
	public XEmptyObject(final Throwable _ex,
						 final String _strMessage) {
		// The cause is attached as the nested exception, but its message is not merged into
		// getMessage.
		super(_ex, _strMessage);
	}

	/**
	 * @param _ex
	 * @param _strMessage
	 * @param _aobjMessageArgs
	 */
	public XEmptyObject(final Throwable _ex,
						 final String _strMessage,
						 final Object... _aobjMessageArgs) {
		super(_ex, _strMessage, _aobjMessageArgs);
	}
}
