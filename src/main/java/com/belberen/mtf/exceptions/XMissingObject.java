package com.belberen.mtf.exceptions;

/**
 * This exception indicates a object not found on the net;
 * 
 *
 */
public class XMissingObject extends AXException {
	/**
	 * It extends AXException directly, so it is checked. XAccountNotFound extends it and is caught
	 * by the same handler.
	 */
	private static final long serialVersionUID = 3761410798220032053L;
	
	/**
	 * @param _strMessage
	 */
	public XMissingObject(String _strMessage) {
		super(_strMessage);
	}

	/**
	 * @param _strMessage
	 * @param _args
	 */
	public XMissingObject(final String _strMessage,
						 final Object... _args) {
		super(_strMessage, _args);
	}

	/**
	 * @param _ex
	 * @param _strMessage
	 */
	public XMissingObject(final Throwable _ex,
						 final String _strMessage) {
		super(_ex, _strMessage);
	}

	/**
	 * @param _ex
	 * @param _strMessage
	 * @param _args
	 */
	public XMissingObject(final Throwable _ex,
						 final String _strMessage,
						 final Object... _args) {
		super(_ex, _strMessage, _args);
	}
}
