/*
 * Runtime exception base that always carries a RazorMessage, built in every constructor either
 * from a message with optional arguments or, in the single-Exception form, from the cause's
 * toString(). getMessage and toString expose the untranslated text, while getLocalisedMessage
 * exposes the translated text.
 */
package com.belberen.mtf.exceptions;

import org.apache.commons.lang.exception.NestableRuntimeException;

/**
 * An extension of the apache NestableRuntimeException that carries a RazorMessage.
 * 
 */
public class XRuntimeException extends NestableRuntimeException {
	
	
	/**
	 * The cause's toString() is used as the message text as well as being kept as the cause.
	 */
	public XRuntimeException(Exception _ex) {
		super(_ex);
		message = RazorMessage.makeMessage(_ex.toString());
	}
	
	public XRuntimeException(String _strMessage) {
		message = RazorMessage.makeMessage(_strMessage);
	}

	public XRuntimeException(String _strMessage, Object _arg) {
		message = RazorMessage.makeMessage(_strMessage, _arg);
	}
	
	public XRuntimeException(String _strMessage, Object[] _args) {
		message = RazorMessage.makeMessage(_strMessage,  _args);
	}

	public XRuntimeException(Throwable _ex, String _strMessage) {
		super(_ex);
		message = RazorMessage.makeMessage(_strMessage);
	}

	public XRuntimeException(Throwable _ex, String _strMessage, Object _arg) {
		super(_ex);
		message = RazorMessage.makeMessage(_strMessage, _arg);		
	}

	public XRuntimeException(Throwable _ex, String _strMessage, Object[] _args) {
		super(_ex);
		message = RazorMessage.makeMessage(_strMessage,  _args);
	}
	
	@Override
	public String getMessage() {
		return message.toStringUntranslated();
	}
	
	public String getLocalisedMessage() {
		return message.toString();
	}

	/**
	 * The class name comes first, so subclasses such as XTimeout report their own name alongside
	 * their own getMessage text.
	 */
	public String toString() {
		return this.getClass().getName() + ": " + getMessage();
	}
	private final RazorMessage message;
	private static final long serialVersionUID = 3258129163373328185L;

}
