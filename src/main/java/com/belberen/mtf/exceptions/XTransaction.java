package com.belberen.mtf.exceptions;

/**
 * Indicates an error condition prevents the completion of a database transaction; the transaction
 * neither committed nor rolled back.
 * 
 */
public class XTransaction
	extends XInvalidState
{
	/**
	 * A database transaction failure, treated as an invalid state.
	 */
	public XTransaction(String _strMessage) {
		super(_strMessage);
	}
	

	/**
	 * Message-only calls bind to the constructor above. Any extra arguments go through as one
	 * array.
	 */
	public XTransaction(String _strMessage, Object... _aobjMessageArgs) {
		super(_strMessage, _aobjMessageArgs);
	}
	

	public XTransaction(Throwable _ex, String _strMessage) {
		super(_ex, _strMessage);
	}
	
	public XTransaction(Throwable _ex, String _strMessage, Object... _aobjMessageArgs) {
		super(_ex, _strMessage, _aobjMessageArgs);
	}
	
	
	private static final long serialVersionUID = 3258410646889509177L;
}
