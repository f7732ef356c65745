/*
 * Runtime exception raised when obtaining a result would deadlock, so the result was not obtained.
 * The constructors only forward their message, arguments and cause to XRuntimeException.
 */
package com.belberen.mtf.exceptions;

import java.util.List;

/**
 * Indicates that assuming that a desired result would result in a deadlock;
 * the desired result, therefore, was not obtained.
 */
public class XWouldDeadlock
	extends XRuntimeException
{
	public XWouldDeadlock(String _strMessage) {
		super(_strMessage);
	}

	public XWouldDeadlock(String _strMessage, Object _objMessageArg) {
		super(_strMessage, _objMessageArg);
	}

	public XWouldDeadlock(String _strMessage, Object... _aobjMessageArgs) {
		super(_strMessage, _aobjMessageArgs);
	}
	
	/**
	 * XRuntimeException has no List overload, so the list resolves to the single-Object
	 * constructor and is passed as one message argument, not element by element.
	 */
	public XWouldDeadlock(String _strMessage, List _lstobjMessageArgs) {
		super(_strMessage, _lstobjMessageArgs);
	}

	public XWouldDeadlock(Throwable _ex, String _strMessage) {
		super(_ex, _strMessage);
	}

	public XWouldDeadlock(Throwable _ex, String _strMessage, Object _objMessageArg) {
		super(_ex, _strMessage, _objMessageArg);
	}

	public XWouldDeadlock(Throwable _ex, String _strMessage, Object... _aobjMessageArgs) {
		super(_ex, _strMessage, _aobjMessageArgs);
	}
	
	public XWouldDeadlock(Throwable _ex, String _strMessage, List _lstobjMessageArgs) {
		super(_ex, _strMessage, _lstobjMessageArgs);
	}

	private static final long serialVersionUID = 3257846593095741751L;

}
