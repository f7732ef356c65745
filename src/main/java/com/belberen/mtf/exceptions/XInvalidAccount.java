package com.belberen.mtf.exceptions;

/**
 * This exception indicates that an invalid account was given.
 * 
 *
 */
public class XInvalidAccount extends XInvalidArg {
	/**
	 * It extends XInvalidArg, so handlers for XInvalidArg catch it alongside XNotALegalValue and
	 * XEmptyObject.
	 */
	private static final long serialVersionUID = 3256440296332932918L;

	/**
	 * @param _strMessage
	 */
	public XInvalidAccount(String _strMessage) {
		super(_strMessage);
	}

	/**
	 * @param _strMessage
	 * @param _aobjMessageArgs
	 */
	public XInvalidAccount(final String _strMessage,
						 final Object... _aobjMessageArgs) {
		// A null argument shows as [<NULL>] in the message.
		super(_strMessage, _aobjMessageArgs);
	}

	/**
	 * @param _ex
	 * @param _strMessage
	 */
	public XInvalidAccount(final Throwable _ex,
						 final String _strMessage) {
		super(_ex, _strMessage);
	}

	/**
	 * @param _ex
	 * @param _strMessage
	 * @param _aobjMessageArgs
	 */
	public XInvalidAccount(final Throwable _ex,
						 final String _strMessage,
						 final Object... _aobjMessageArgs) {
		super(_ex, _strMessage, _aobjMessageArgs);
	}

}
