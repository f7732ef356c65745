package com.belberen.mtf.exceptions;

/**
 * This exception indicates that an invalid request was made.
 * 
 *
 */
public class XInvalidRequest extends XRuntimeException {
    /**
     * XAccountExpired extends this, so a handler for XInvalidRequest also catches account expiry.
     */
    private static final long serialVersionUID = 3256441387238307897L;
    
    /**
     * @param _strMessage
     */
    public XInvalidRequest(final String _strMessage) {
        super(_strMessage);
    }
    
    
    /**
     * 
     * @param _strMessage
     * @param _aobjMessageArgs
     */
    public XInvalidRequest(final String _strMessage,
                       final Object... _aobjMessageArgs)
    {
        // Each argument is wrapped in square brackets, and a null one shows as [<NULL>].
        super(_strMessage,
              _aobjMessageArgs);
    }
    
    /**
     * @param _ex
     * @param _strMessage
     */
    public XInvalidRequest(final Throwable _ex,final String _strMessage) {
        super(_ex,
			  _strMessage);
	}
    
    /**
     * 
     * @param _ex
     * @param _strMessage
     * @param _aobjMessageArgs
     */
    public XInvalidRequest(final Throwable _ex,
                       final String _strMessage,
                       final Object... _aobjMessageArgs)
    {
        super(_ex,
    		  _strMessage,
              _aobjMessageArgs);
    }
}
