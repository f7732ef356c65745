/*
 * Failed-request exception that can also record how long the request waited. Constructors ending
 * in an int seconds value store it, and getMessage and getLocalisedMessage then append a second
 * sentence built from a fixed template with that number. Without a seconds value the field stays
 * null, and both methods return the inherited text unchanged.
 */
package com.belberen.mtf.exceptions;

import java.util.List;

/**
 * Indicates that a request has timed out.
 */
public class XTimeout
	extends XFailedRequest
{
	public XTimeout(String _strMessage) {
		super(_strMessage);
	}

	public XTimeout(String _strMessage, Object... _aobjMessageArgs) {
		super(_strMessage, _aobjMessageArgs);
	}
	
	public XTimeout(Throwable _ex, String _strMessage) {
		super(_ex, _strMessage);
	}
	
	public XTimeout(Throwable _ex, String _strMessage, Object... _aobjMessageArgs) {
		super(_ex, _strMessage, _aobjMessageArgs);
	}
	
	/**
	 * A call with a message and one int binds here rather than to the varargs constructor, because
	 * Java tries non-varargs overloads first, so the int is taken as the seconds.
	 */
	public XTimeout(String _strMessage, int _intSeconds) {
		super(_strMessage);
		this.intSeconds = _intSeconds;
	}
	
	public XTimeout(String _strMessage, Object _objMessageArg, int _intSeconds) {
		super(_strMessage, _objMessageArg);
		this.intSeconds = _intSeconds;
	}
	
	public XTimeout(String _strMessage, Object[] _aobjMessageArgs, int _intSeconds) {
		super(_strMessage, _aobjMessageArgs);
		this.intSeconds = _intSeconds;
	}
	
	public XTimeout(String _strMessage, List _lstobjMessageArgs, int _intSeconds) {
		super(_strMessage, _lstobjMessageArgs);
		this.intSeconds = _intSeconds;
	}

	public XTimeout(Throwable _ex, String _strMessage, int _intSeconds) {
		super(_ex, _strMessage);
		this.intSeconds = _intSeconds;
	}
	
	public XTimeout(Throwable _ex, String _strMessage, Object _objMessageArg, int _intSeconds) {
		super(_ex, _strMessage, _objMessageArg);
		this.intSeconds = _intSeconds;
	}
	
	public XTimeout(Throwable _ex, String _strMessage, Object[] _aobjMessageArgs, int _intSeconds) {
		super(_ex, _strMessage, _aobjMessageArgs);
		this.intSeconds = _intSeconds;
	}
	
	public XTimeout(Throwable _ex, String _strMessage, List _lstobjMessageArgs, int _intSeconds) {
		super(_ex, _strMessage, _lstobjMessageArgs);
		this.intSeconds = _intSeconds;
	}

    /**
     * The message is built on each call rather than stored; the {0} placeholder receives the boxed
     * seconds value.
     */
    private RazorMessage getTimeoutMessage() {
        return RazorMessage.makeMessage(STR_TIMED_OUT_MESSAGE, intSeconds);
    }
    
    public String getLocalisedMessage() {
        if (intSeconds == null)  {
            return super.getLocalisedMessage();
        }
        return super.getLocalisedMessage() + "  " + getTimeoutMessage().toString();
    }

    /**
     * For example, with 30 seconds the result is the base text, two spaces, then the timeout
     * sentence for 30, kept untranslated to match the base class.
     */
    public String getMessage() {
        if (intSeconds == null)  {
            return super.getMessage();
        }
        return super.getMessage() + "  " + getTimeoutMessage().toStringUntranslated();
    }
    /**
     * The field is boxed so that null can mean no time was given, whereas 0 would still append a
     * timeout sentence.
     */
    private Integer intSeconds = null;
    private static final long serialVersionUID = 3691043175062188086L;
    private static final String STR_TIMED_OUT_MESSAGE = "Timed out after {0} seconds.";
}
