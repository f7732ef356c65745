package com.belberen.mtf.exceptions;

/**
 * This exception indicates that an argument used in any specific operation is
 * not a valid value.
 *
 */
public class XNotALegalValue extends XInvalidArg {
	/**
	 * A kind of XInvalidArg, so a handler for XInvalidArg catches it too.
	 */
	private static final long serialVersionUID = 3256441395727053879L;
    
    
    /**
     * @param _strMessage
     */
    public XNotALegalValue(final String _strMessage)
    {
        super(_strMessage);
    }
    
    public XNotALegalValue(final String _strMessage, 
                           final Object... _args)
    {
        // Example: message "bad value {0}" with 42 gives "bad value [42]".
        super(_strMessage,
              _args);
    }
    
    public XNotALegalValue(final Throwable _ex,
                           final String _strMessage)
    {
        super(_ex,
              _strMessage);
    }
    
    public XNotALegalValue(final Throwable _ex,
                           final String _strMessage, 
                           final Object... _args)
    {
        super(_ex,
              _strMessage,
              _args);
    }
}
