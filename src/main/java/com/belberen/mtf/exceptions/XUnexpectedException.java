/*
 * Runtime exception for conditions the code never expects to reach; each constructor forwards
 * unchanged to the matching XRuntimeException constructor.
 */
package com.belberen.mtf.exceptions;

/**
 * Indicates an error condition that's never expected to occur (i.e., a programmer bug).
 * 
 */
public class XUnexpectedException
	extends XRuntimeException
{
	public XUnexpectedException(Exception _ex) {
		super(_ex);
	}
	
	public XUnexpectedException(String _strMessage) {
		super(_strMessage);
	}
	
	public XUnexpectedException(String _strMessage, Object _arg) {
		super(_strMessage, _arg);
	}

	public XUnexpectedException(String _strMessage, Object[] _args) {
		super(_strMessage,  _args);
	}

	public XUnexpectedException(Throwable _ex, String _strMessage) {
		super(_ex, _strMessage);
	}

	public XUnexpectedException(Throwable _ex, String _strMessage, Object _arg) {
		super(_ex, _strMessage, _arg);		
	}

	/**
	 * A call with a cause, a message and exactly one argument binds to the single-Object
	 * constructor above, because non-varargs overloads are tried first; two or more arguments
	 * arrive here as an array.
	 */
	public XUnexpectedException(Throwable _ex, String _strMessage, Object... _args) {
		super(_ex, _strMessage,  _args);
	}

	private static final long serialVersionUID = 3258416118761862451L;
}
