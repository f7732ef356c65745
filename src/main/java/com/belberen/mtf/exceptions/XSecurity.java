/*
 * Runtime exception signalling an unauthorized action; every constructor just forwards to
 * XRuntimeException, with varargs message arguments passed on as an array.
 */
package com.belberen.mtf.exceptions;

/**
 * Indicates an attempt has been made to perform an unauthorized action.
 * 
 */
public class XSecurity
	extends XRuntimeException
{
	public XSecurity(String _strMessage) {
		super(_strMessage);
	}

	/**
	 * A call with only a message binds to the single-String constructor above, not to this one
	 * with an empty array.
	 */
	public XSecurity(String _strMessage, Object... _aobjMessageArgs) {
		super(_strMessage, _aobjMessageArgs);
	}
	

	public XSecurity(Throwable _ex, String _strMessage) {
		super(_ex, _strMessage);
	}

	public XSecurity(Throwable _ex, String _strMessage, Object... _aobjMessageArgs) {
		super(_ex, _strMessage, _aobjMessageArgs);
	}
	
	private static final long serialVersionUID = 3257005466801419829L;
}
