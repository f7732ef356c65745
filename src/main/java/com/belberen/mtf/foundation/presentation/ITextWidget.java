package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.exceptions.XInvalidArg;

/**
 * The interface for an interactive widget
 */
public interface ITextWidget extends IWidget {

	/**
     * The key for retrieving the label text
     */
    final public static String RESKEY_WIDGET_TEXT_STRING = "text"; //$NON-NLS-1$
    /**
     * Unlike the RESKEY_ constants, this is a bracketed literal rather than a key name.
     */
    final public static String RES_WIDGET_AS_TIME_OF_DAY_STRING = "[time of day]";
    
    /**
     * IEntryField redeclares this name with the same value, and inside that interface the nearer
     * declaration hides this one. The two must stay equal.
     */
    final static String RESKEY_WIDGET_AUTOACCEPT_FIELD = "autoAccept"; //$NON-NLS-1$

	/**
	 * Gets the text of this text component
	 * 
	 * @return the text of this text component
	 */
	public abstract String getText ();

	/**
	 * Sets the text of this text component
	 * 
	 * @param text the text for this control
	 * @throws XInvalidArg
	 */
	public abstract void setText (String text) throws XInvalidArg;

	/**
	 * Gets the length of this controls text
	 * 
	 * @return the length in characters of the control
	 */
	public abstract int getLength ();

}
