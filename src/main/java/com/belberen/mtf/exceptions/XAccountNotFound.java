/*
 * Checked exception for an account that was not found. Every constructor only forwards its
 * message, arguments and cause through XMissingObject to AXException, which builds the message.
 */
package com.belberen.mtf.exceptions;

/**
 * This exception indicates a account not found on the net;
 * 
 *
 */
public class XAccountNotFound extends XMissingObject {
    private static final long serialVersionUID = 3689911781908558902L;


    public XAccountNotFound(String _strMessage) {
        super(_strMessage);
    }

    /**
     * Arguments fill {n} placeholders wrapped in brackets: "account {0}" with 7 gives "account
     * [7]", and a null argument shows as "[<NULL>]".
     */
    public XAccountNotFound(final String _strMessage,
                          final Object... _args) {
        super(_strMessage, _args);
    }

    public XAccountNotFound(final Throwable _ex,
                          final String _strMessage) {
        super(_ex, _strMessage);
    }

    public XAccountNotFound(final Throwable _ex,
                          final String _strMessage,
                          final Object... _args) {
        super(_ex, _strMessage, _args);
    }
}
