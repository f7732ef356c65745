package com.belberen.mtf.exceptions;

/**
 * Encapsulates exception thrown by translation implementations.
 * 
 */
public class XTranslationConfig
	extends Exception
{
	/**
	 * A checked exception, unlike its siblings, so callers must catch or declare it.
	 */
	public XTranslationConfig(String _strMessage) {
		super(_strMessage);
	}
	
	private static final long serialVersionUID = 6937782850004198250L;
}
