package com.belberen.mtf.exceptions;

/**
 * This exception indicates an error in the formation of form or terminal
 * identifier.
 * 
 *
 */
public class XBadNodeDefinition extends XInvalidArg {
    /**
     * As an XInvalidArg, it is caught by any handler for XInvalidArg, such as one around setName.
     */
    private static final long serialVersionUID = 3258417244026188083L;

    /**
     * @param _strMessage
     */
    public XBadNodeDefinition(final String _strMessage) {
        super(_strMessage);
    }

    /**
     * @param _strMessage
     * @param _args
     */
    public XBadNodeDefinition(final String _strMessage,
                          final Object... _args) {
        super(_strMessage, _args);
    }

    /**
     * @param _ex
     * @param _strMessage
     */
    public XBadNodeDefinition(final Throwable _ex,
                          final String _strMessage) {
        // The cause is kept as the nested exception, and the message text is formatted separately.
        super(_ex, _strMessage);
    }

    /**
     * @param _ex
     * @param _strMessage
     * @param _args
     */
    public XBadNodeDefinition(final Throwable _ex,
                          final String _strMessage,
                          final Object... _args) {
        super(_ex, _strMessage, _args);
    }
}
