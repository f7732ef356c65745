package com.belberen.mtf;

/**
 * The generic runtime exception for the MTF component. All runtime exceptions
 * in the MTF component should be a subtype of this exception.
 */
public class MtfRuntimeException extends RuntimeException
{
    /**
     * Unchecked base class. MtfInterruptedException extends it, so catching this type also catches
     * interrupts from MOCA transactions.
     */
    public MtfRuntimeException()
    {
        super();
    }

    public MtfRuntimeException(String message)
    {
        super(message);
    }

    public MtfRuntimeException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public MtfRuntimeException(Throwable cause)
    {
        super(cause);
    }
    
    private static final long serialVersionUID = 42L;
}
