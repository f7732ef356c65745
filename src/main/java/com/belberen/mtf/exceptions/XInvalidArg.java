package com.belberen.mtf.exceptions;

/**
 * This exception is used to indicate that an invalid argument has
 * been passed to a method.
 * 
 *
 */
public class XInvalidArg extends XRuntimeException {
    /**
     * Base of XNotALegalValue, XEmptyObject, XInvalidAccount and XBadNodeDefinition. The entity
     * setters setName and setNotes declare it.
     */
    private static final long serialVersionUID = 3257002168215942709L;
    
    /**
     * Constructor
     * @param _strMessage
     */
    public XInvalidArg(final String _strMessage) {
        super(_strMessage);
    }
    
    /**
     * Arguments are turned into bracketed strings when the exception is built, not when it is
     * printed.
     */
    public XInvalidArg(final String _strMessage, 
                       final Object... _aobjMessageArgs) {
        super(_strMessage,
              _aobjMessageArgs);
    }
    
    public XInvalidArg(final Throwable _ex,
                       final String _strMessage) {
        super(_ex,
              _strMessage);
    }
    
    public XInvalidArg(final Throwable _ex,
                       final String _strMessage, 
                       final Object... _aobjMessageArgs) {
        super(_ex,
              _strMessage,
              _aobjMessageArgs);
    }
}
