/*
 * Exception for an invalid password. Its constructors add no logic and pass the message, any
 * format arguments and any cause unchanged to XSecurity.
 */
package com.belberen.mtf.exceptions;

/***
 * A generic runtime implementation of an invalid password scenario.
 * 
 *
 */
public class XInvalidPassword extends XSecurity {
	private static final long serialVersionUID = 3617855265958080562L;

    /** Constructor */
    public XInvalidPassword(final String _strMessage) {
        super(_strMessage);
    }

    public XInvalidPassword(final String _strMessage,
                            final Object... _aobjMessageArgs) {
        super(_strMessage,
              _aobjMessageArgs);
    }
    
	/**
	 * The cause-taking forms hand the underlying Throwable to XSecurity along with the message, so
	 * the failure that led to rejection travels with this exception.
	 */
	public XInvalidPassword(Throwable _ex, String _strMessage) {
		super(_ex, _strMessage);
	}

	public XInvalidPassword(Throwable _ex, String _strMessage,
			Object... _aobjMessageArgs) {
		super(_ex, _strMessage, _aobjMessageArgs);
	}
}
