package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;

/**
 * Represents an interactive widget that can be set to focus and interacted
 * individually; this supports multi-widget interaction.
 */
public interface IInteractiveWidget extends IWidget, IWidgetActionPerformed {
	
	
	/**
	 * IEntryField and ITextSelection declare the same clear() signature. A class implementing more
	 * than one of these supplies a single clear() that must meet the contract of each interface.
	 */
	public void clear();
	
	/**
	 * Gives focus to the widget
	 */
	void gainFocus();
	
	/**
	 * This enables widgets take appropriate action as they lose focus.
	 */
	void loseFocus();
	
	/**
	 * This enables to query if a field has focus.
	 *
	 * @return true if the field has focus.
	 */
	boolean hasFocus();

	/**
	 * Interacts with the optional data; typically requiring mouse events or
	 * key events.
	 * 
	 * @return the virtual key press that caused the interaction to be concluded
	 * @throws XFormAlreadyOnStack 
	 * @exception NullPointerException if the framework could not be called
	 * @exception ClassNotFoundException if the associated resource broker could not be found
	 * or instantiated
	 * @exception XInvalidState if a reset is requested while the control is in a released
	 * state
	 * @exception XInvalidRequest if the control isn't on a displayed form, or the provider
	 * for this operation is not provided or is invalid
	 * @exception XInvalidArg if an invalid call is invoked
	 * @exception XFailedRequest if an otherwise failed action occurred
	 */
	IVirtualKey performInteraction () throws XFormAlreadyOnStack, NullPointerException, ClassNotFoundException,
	XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest;
}
