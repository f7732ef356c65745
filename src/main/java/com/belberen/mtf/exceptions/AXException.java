package com.belberen.mtf.exceptions;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.exception.NestableException;

/**
 * Base checked exception that all userspace Exceptions should
 * extend.
 * 
 *
 */
public abstract class AXException extends NestableException {

    /**
     * The message associated with this Exception
     */
    private final RazorMessage message;

    
	/**
	 * @param _strMessage
	 */
	public AXException(final String _strMessage) {
		// No message goes to NestableException. getMessage below is overridden to read the
		// RazorMessage instead.
		super();
		this.message = RazorMessage.makeMessage(_strMessage);
	}
	
	/**
	 * @param _strMessage
	 * @param _args
	 */
	public AXException(final String _strMessage,
					   final Object... _args) {
		super();
		// Java picks the Object[] overload of makeMessage here, so null arguments appear as
		// [<NULL>].
		this.message = RazorMessage.makeMessage(_strMessage, _args);
	}

	
	/**
	 * @param _ex
	 * @param _strMessage
	 */
	public AXException(Throwable _ex, 
					   final String _strMessage) {
		// The cause goes to NestableException, but the text still comes only from the message.
		super(_ex);
		this.message = RazorMessage.makeMessage(_strMessage);
	}

	
	/**
	 * @param _ex
	 * @param _strMessage
	 * @param _args
	 */
	public AXException(final Throwable _ex, 
					   final String _strMessage,
					   final Object... _args) {
		super(_ex);
		this.message = RazorMessage.makeMessage(_strMessage, _args);
	}


    /**
     * Returns the message associated with this Exception. 
     * Pure invocations of this method will return and untranslated 
     * string.  To obtain a translated message,
     * use the getLocalisedMessage method
     * 
     * @return A string containing the message associated with this Exception.
     */
    @Override
	public String getMessage() {
        // Returns the same text as getLocalisedMessage, since toStringUntranslated just calls
        // toString.
        return message.toStringUntranslated();	        
    }

    /**
     * Returns the message associated with this Exception. 
     * This will be the untranslated String
     * wrapped in replaceable parameters if the String 
     * can be translated...
     * 
     * @return A string containing the message associated with this Exception.
     */
    public String getLocalisedMessage() {
        return message.toString();
    }
	    
    /**
     * Generates a legible runtime message, simply the short
     * class name followed by the basic message.
     * 
     * @return A string containing the Class as well as the message associated with this Exception. 
     */
    @Override
	public String toString() {
        // Example: an XDeleted with message "gone" prints "XDeleted: gone", with no package
        // prefix.
        StringBuffer os = new StringBuffer(ClassUtils.getShortClassName(this.getClass()));
        os.append(": ");
        
        os.append(getMessage());
        
        return os.toString();
    }

}
