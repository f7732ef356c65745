package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;

/**
 * There are two ways in. getTranslationFromUserInteraction may prompt the user several times and
 * throws the interaction exceptions. getTranslation declares no checked exceptions, which suits
 * checking a value before focus leaves the field.
 */
public interface ITranslation {
	/**
	 * Method to perform the translation of the input value. The user has limited
	 * attempts to enter a correct value based on the "valtcnt" configurable
	 * variable. The return value of the method
	 * indicates if any calls to the interface function failed.
	 * 
	 * @param inputValue
	 *            the value to be translated.
	 * @return CTranslationResult that indicates with the TranslationResult what
	 *         action the caller should take based on the translation of the
	 *         value.
	 */
	public CTranslationResult getTranslationFromUserInteraction(String inputValue)
			throws NullPointerException, ClassNotFoundException,
			XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest;
	
	/**
	 * Method to return a TranslationResult that contains the decision
	 * regarding the next field or command to be active. This method is useful 
	 * for pre-validation situations where you want to test that a value will 
	 * pass translation before the user loses focus on the current field. 
	 * 
	 * @param inputValue the value to be translated.
	 * @return CTranslationResult that indicates with the TranslationResult what
	 *         if the translation will succeed or fail.
	 */
	public CTranslationResult getTranslation(String inputValue);
}
