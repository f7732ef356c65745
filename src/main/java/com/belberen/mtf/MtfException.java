package com.belberen.mtf;

/**
 * The generic checked exception for the MTF component. Sub types of this
 * exception should be thrown by most methods.
 */
public class MtfException extends Exception
{
    /**
     * A checked exception, so callers must catch or declare it. Unchecked failures extend
     * MtfRuntimeException instead.
     */
    public MtfException()
    {
        super();
    }

    public MtfException(String message)
    {
        super(message);
    }

    public MtfException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public MtfException(Throwable cause)
    {
        super(cause);
    }
    
    private static final long serialVersionUID = 42L;
}
