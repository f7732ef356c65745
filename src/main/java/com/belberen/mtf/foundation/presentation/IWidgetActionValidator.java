package com.belberen.mtf.foundation.presentation;

import com.belberen.moca.MocaException;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.exceptions.XMissingObject;

/**
 * Interface used by widgets that need to perform the following combination of
 * actions.
 * 
 * <ul>
 *    <li> <b>onFormEntry</b> : method responsible for performing any final processing
 *    				              before the form is submitted.</li>
 * 	  <li> <b>onFieldChange</b> : method responsible for determining what action to perform
 * 					              when value of field is modified </li>              
 *    <li> <b>onFieldEntry</b>: method responsible for performing pre-entry processing
 * 							    for a widget when the widget has focus.</li>
 *    <li> <b>onFieldExit</b>: method responsible for performing post-entry processing
 * 							    for a widget when the widget has lost focus.</li>
 *    <li> <b>validate</b>: method responsible for performing validation. Only
 * 						    called from the onFieldExit action and the accept action.</li>
 * 
 * 
 * </ul>
 */
public interface IWidgetActionValidator
{
    /**
     * Method is called on the first widget in the list of form. A form can be 
     * accepted/printed/etc. once all of validations have passed.
     * @param form
     *       current form
     * @returns true if the form can be accepted. false if the form is not valid.
     */
    public boolean onFormEntry(IForm form) throws Exception;
    
    /**
    * Method is called on the last widget in the list of form. A form can be 
    * accepted/printed/etc. once all of validations have passed.
    * @param form
    *       current form
    * @returns true if the form can be accepted. false if the form is not valid.
    */
   public boolean onFormExit(IForm form) throws Exception;
    
	/**
	 * Method is called when field gains focus.
	 * @returns true. After the field gains focus, the application can consume
	 * the field.
	 */
	public boolean onFieldEntry(IInteractiveWidget widget) throws Exception;
	

	/**
	 * Method is called when field loses focus.
	 * @returns true. After the field loses focus, the application can continue
	 * the flow.
	 */
	public boolean onFieldExit(IInteractiveWidget widget) throws Exception;
	

	/**
	 * Method is called to validate the entry of a field.
	 * @return true. Field can lose focus. 
	 */
	public boolean validate(IInteractiveWidget widget) throws XInvalidState, XInvalidRequest, 
	XInvalidArg, XFailedRequest, NullPointerException, XFormAlreadyOnStack, MocaException, 
	ClassNotFoundException, XMissingObject;

	/**
	 * Method is called when a field has its value changed
	 * @param widget
	 *      the widget who's value has changed
	 * @param originalValue
	 *      the orginal value for the field
	 * @param newValue
	 *      the new value for the field
	 * @return true
	 *      field can lose focus
	 */
    public boolean onFieldChange(IInteractiveWidget widget, String originalValue,
        String newValue);

	/**
	 * Method is called when a component needs to return a <b>M3Form</b> to an application.
	 * This method will be called during one of the following scenarios:
	 * 
	 * <ul>
	 * 	<li>return a form when later tabs on a form can be skipped.</li>
	 * 	<li>return a form requiring immediate processing.</li>
	 * </ul>
	 *  
	 * @param widget
	 * 		the widget who's event will be used for processing
	 * @param widgetEvent
	 * 		the entry being processed
	 * @return true
	 *      process is successful
	 * @return false
	 *      process has failed and must be tried again
	 */
    boolean onProcessEvent(IInteractiveWidget widget, CWidgetEvent widgetEvent) throws Exception;
}
