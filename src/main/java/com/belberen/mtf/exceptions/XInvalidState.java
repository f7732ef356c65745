package com.belberen.mtf.exceptions;

/**
 * This exception is thrown when any illegal attempt is made to 
 * access an object which is in a state that is mismatched with
 * the request.
 * 
 *
 */
public class XInvalidState extends XRuntimeException {
	/**
	 * Parent of XDeleted and XReadOnly. Catch those first when they need different handling, since
	 * this handler would take them too.
	 */
	private static final long serialVersionUID = 3257853177398505784L;
    
    /**
     * Constructor
     * @param _strMessage
     */
    public XInvalidState(final String _strMessage) {
        super(_strMessage);
    }
    
    public XInvalidState(final String _strMessage, 
                         final Object... _aobjMessageArgs) {
        // With only a message, the single-string constructor is chosen instead.
        super(_strMessage,
              _aobjMessageArgs);
    }
    
    public XInvalidState(final Throwable _ex,
                         final String _strMessage) {
        super(_ex,
              _strMessage);
    }
    
    public XInvalidState(final Throwable _ex,
                         final String _strMessage, 
                         final Object... _aobjMessageArgs) {
        super(_ex,
              _strMessage,
              _aobjMessageArgs);
    }
}
