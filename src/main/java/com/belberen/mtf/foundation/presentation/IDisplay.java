package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.session.IFrameworkSession;

import java.io.Serializable;
import java.util.Map;

/**
 * The display for one session. It holds the form navigation stack, the instantiated form logic
 * keyed by form identifier, message output and variable access. Stack lookups return null rather
 * than throwing when nothing matches, so callers must check the result. The widget action delegate
 * calls getSession() on the display during every form and field event and uses the result without
 * a null check, so setSession must run before such events reach a display. The same delegate calls
 * getCurrentFormOnStack to show a field identifier message, and that call returns null when the
 * stack is empty. createFormLogic takes a Java class name and declares ClassNotFoundException when
 * that class cannot be loaded. displayMessage comes in three forms: plain text, a format string
 * with an argument array, and a format string with a message type and varargs.
 */
public interface IDisplay extends Serializable {

  /**
   * Message types for the msgType argument of displayMessage, running from 0 to 3. Other int
   * values fall outside the defined set.
   */
  public static final int 
  MESSAGE_BUSY = 0,
  MESSAGE_INFO = 1,
  MESSAGE_WARNING = 2,
  MESSAGE_ERROR = 3;
  
  
  // Keys accepted via the message resource provider.
  public static final String
    RESKEY_WIDGET_TEXT_STRING = "text",
    RESKEY_MESSAGE_TYPE_STRING = "type";
  
  
  /**
   * Opens the display using the provided widget resource provider.
   * 
   * @param wrp Widget resource provider to be used by this display
   */
  public void open(IWidgetResourceProvider wrp)
  throws XInvalidArg, XInvalidState, XInvalidRequest, XFailedRequest;
  
  /**
   * Closes the screen such that it is no longer visible
   * 
   * @throws XInvalidState
   * @throws XInvalidRequest
   * @throws XFailedRequest
   */
  public void close ()
  throws XInvalidState, XInvalidRequest, XFailedRequest;
  
  /**
   * Returns the IWidgetResourceProvider object associated with this display.
   */
  public IWidgetResourceProvider getWidgetResourceProvider();
  
  /**
   * Returns whether this display is currently opened or not.
   * 
   * @return whether this display is currently open
   * @throws XInvalidState
   * @throws XInvalidRequest
   * @throws XFailedRequest
   */
  public boolean isOpen ()
  throws XInvalidState, XInvalidRequest, XFailedRequest ;
  
  /**
   * Returns the width of this display.
   * 
   * @return the width of this display
   */
  public int getWidth();
  
  /**
   * Returns the height of this display.
   * 
   * @return the height of this display
   */
  public int getHeight();

  
  /**
   * Returns a handle to a form to the derivative application.
   * 
   * @param strFormName  The string name of the form to be retrieved
   * @return             The form to be used by the Derivative
   * @throws XInvalidArg
   * @throws XInvalidState
   * @throws XInvalidRequest
   * @throws XFailedRequest
   */
  public IForm createForm(String strFormName)
  throws XInvalidArg, XInvalidState, XInvalidRequest, XFailedRequest;
  
  
  /**
   * Uses the Java class name to create a new instance of the form logic
   * class.
   * 
   * @param className The java class name of the form logic class to be instantiated.
   * 
   */
  public AFormLogic createFormLogic(String className)
  throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack;
  /**
   * Creates a new instance of form logic with the specified FlowDirection.
   * @param className
   * @param direction
   */
  public AFormLogic createFormLogic(String className,
    MtfConstants.EFlow direction)
    throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack;
  
  /**
   * Forces the display to sound its audible bell to notify user.
   */
  public void beep();

  /**
   * Finds form named formName in the navigation stack and returns it.
   * @param formName Identifier of the desired form from the nav stack
   * @return IForm search result (null if nothing was found)
   */
  public IForm getFormOnStack(String formName);
  
  /**
   * Returns the previous instantiated form in the navigation stack.  If no
   * forms exist in the navigation stack, then null is returned.
   * @return IForm object or null if none found.
   */
  public IForm getPreviousFormOnStack();
  
  /**
   * Returns the current instantiated form in the navigation stack.  If no
   * forms exist in the navigation stack, then null is returned.
   * @return Current form (or null if not found).
   */
  public IForm getCurrentFormOnStack();
  
  /**
   * Cleans out all IForms from the stack.
   */
  public void cleanFormsOnStack();
  
  /**
   * Returns the form that currently has GUI focus.
   * @return IForm object that has GUI focus (null if nothing has the focus)
   */
  public IForm getFormWithFocus();

  
  /**
   * Pushes the form instance onto the form stack.
   */
  public void pushForm(IForm form);
  
  /**
   * Pops the form from the form stack.
   */
  public void popForm(IForm form);
  
  /**
   * Releases the form that was on the stack since it's been popped.
   */
  public void formReleased(IForm form);
  
  /**
   * Retrieves a specific instantiated form.
   * @param strFormId String identifier of the form to be retrieved (use ID)
   * @return AFormLogic object representing the requested form
   * (null if not found)
   */
  public AFormLogic getInstantiatedForm(String strFormId);
  
  
  /**
   * Returns the collection of instantiated form logic classes found in this
   * display.
   * @return Collection of instantiated forms 
   */
  public Map<String, AFormLogic> getInstantiatedForms();
  
  /**
   * Provides a means to force a message to be displayed on the "GUI".
   * @param message Message to be displayed on the display
   */
  public void displayMessage(String message);
  
  /**
   * Provides a means to force a message to be displayed on the "GUI".
   * @param formatStr Format string to be displayed on the display
   * @param args Object array of arguments used to translate this message
   */
  public void displayMessage(String formatStr, Object[] args);
  
  /**
   * Provides a means to force a message to be displayed on the "GUI".
   * @param formatStr Format string to be displayed on the display
   * @param msgType type of message, based on MESSAGE static constant values
   * @param args Object array of arguments used to translate this message
   */
  public void displayMessage(String formatStr, int msgType, Object... args);
  
  /**
   * Translates a physical key into the logical (virtual) key
   * @param phyKey  Physical key to be translated
   * @return Same key held in the logical format
   */
  public IVirtualKey translatePhysicalToLogical(IVirtualKey phyKey);
  
  /**
   * Returns the variable's value as set to the MOCA variable holder.
   * 
   * @param variable
   * @return The value of the variable
   */
  public String getVariable(String variable);
  
  /**
   * Sets the MOCA variable holder to the specified value.
   * 
   * @param variable
   * @param value
   */
  public void setVariable(String variable, String value);
  
  /**
   * @param widgetTag String identifier of the widget tag
   * @return IEntryField Entry field object identified by the widgetTag
   */
  public IEntryField getEntryField(String widgetTag);
  
  /**
   * Clears an entry field with the given fieldName.
   * 
   * @param fieldName name of the entry field to be cleared.
   */
  public void clearField(String fieldName);
  
  /**
   * Associate a framework session with a display.
   * @param session
   */
  public void setSession(IFrameworkSession session);

  /**
   * Retrieve the framework session associated with a display.
   * @return IFrameworkSession
   */
  public IFrameworkSession getSession();
}
