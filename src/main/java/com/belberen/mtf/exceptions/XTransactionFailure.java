package com.belberen.mtf.exceptions;

import java.util.List;

/**
 * Indicates that processing a transaction has failed or it is unclear if processing a transaction
 * failed.
 */
public class XTransactionFailure
	extends XRuntimeException
{
	public XTransactionFailure(String _strMessage) {
		super(_strMessage);
	}

	/**
	 * A single argument becomes the only message argument. Passing an Object[] selects the next
	 * constructor instead, so each element becomes its own argument.
	 */
	public XTransactionFailure(String _strMessage, Object _objMessageArg) {
		super(_strMessage, _objMessageArg);
	}

	public XTransactionFailure(String _strMessage, Object[] _aobjMessageArgs) {
		super(_strMessage, _aobjMessageArgs);
	}
	
	/**
	 * XRuntimeException has no List overload, so the list is passed as an array and each element
	 * becomes its own message argument.
	 */
	public XTransactionFailure(String _strMessage, List _lstobjMessageArgs) {
		super(_strMessage, _lstobjMessageArgs.toArray());
	}

	public XTransactionFailure(Throwable _ex, String _strMessage) {
		super(_ex, _strMessage);
	}

	public XTransactionFailure(Throwable _ex, String _strMessage, Object _objMessageArg) {
		super(_ex, _strMessage, _objMessageArg);
	}

	public XTransactionFailure(Throwable _ex, String _strMessage, Object[] _aobjMessageArgs) {
		super(_ex, _strMessage, _aobjMessageArgs);
	}
	
	/**
	 * As above, each list element becomes its own argument.
	 */
	public XTransactionFailure(Throwable _ex, String _strMessage, List _lstobjMessageArgs) {
		super(_ex, _strMessage, _lstobjMessageArgs.toArray());
	}

	private static final long serialVersionUID = 4281689129156229522L;
}
