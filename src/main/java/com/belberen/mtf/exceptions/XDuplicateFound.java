package com.belberen.mtf.exceptions;

/**
 * 
 * This exception indicates that a duplicate object was found.
 * 
 *
 */
public class XDuplicateFound extends AXException {
	/**
	 * It extends AXException directly, a NestableException, so it is checked: callers must catch
	 * or declare it.
	 */
	private static final long serialVersionUID = 3832620698874295093L;

    /***
	 * @param _strMessage
	 */
	public XDuplicateFound(final String _strMessage) {
		super(_strMessage);
	}

	/**
	 * @param _strMessage
	 * @param _aobjMessageArgs
	 */
	public XDuplicateFound(final String _strMessage,
						 final Object... _aobjMessageArgs) {
		// A null argument appears in the message as [<NULL>].
		super(_strMessage, _aobjMessageArgs);
	}

	/**
	 * @param _ex
	 * @param _strMessage
	 */
	public XDuplicateFound(final Throwable _ex,
						 final String _strMessage) {
		super(_ex, _strMessage);
	}

	/**
	 * @param _ex
	 * @param _strMessage
	 * @param _aobjMessageArgs
	 */
	public XDuplicateFound(final Throwable _ex,
						 final String _strMessage,
						 final Object... _aobjMessageArgs) {
		super(_ex, _strMessage, _aobjMessageArgs);
	}

}
