package com.belberen.mtf.foundation.presentation;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.entities.CMcsFormConfig;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;

/**
 * Represents a form; a form is a container and command action handler that also
 * provides support for titles and localisation, dispatching commands, segment
 * layout, message support, and navigation management.
 */
public interface IForm extends IContainer, 
IWidgetActionPerformed, ITitled, ITimerActionPerformed {
	
	/**
	 * Message severities run without gaps from 0 (busy) to 3 (error). Renumbering one changes
	 * every value already stored or compared against, so any new kind belongs after 3 rather than
	 * in between.
	 */
	int MESSAGE_BUSY = 0; 
	int MESSAGE_INFO =1;
	int MESSAGE_WARNING = 2;
	int MESSAGE_ERROR = 3;
	
	/**
	 * The constant for retrieving the window title from the resource broker
	 */
	String RESKEY_WIDGET_TITLE_STRING = "title"; //$NON-NLS-1$
	/**
	 * The constant for retrieving the help file name from the resource broker
	 */
	String RESKEY_WIDGET_HELP_STRING = "help"; //$NON-NLS-1$
	/**
	 * The constant for retrieving the text of the window from the resource broker
	 */
	String RESKEY_WIDGET_TEXT_STRING = "text"; //$NON-NLS-1$
	/**
	 * The constant for retrieving the message type from the resource broker
	 */
	String RESKEY_MESSAGE_TYPE_STRING = "type"; //$NON-NLS-1$
	/**
	 * The constant for indicating that the accept command on a form is visible
	 */
	public final static String RESKEY_WIDGET_ACCEPT_VISIBLE = "acceptVisible";
	/**
	 * The constant for indicating that the help command on a form is visible
	 */
	public final static String RESKEY_WIDGET_HELP_VISIBLE = "helpVisible";
	/**
	 * The constant for indicating that the cancel command on a form is visible
	 */
	public final static String RESKEY_WIDGET_CANCEL_VISIBLE = "cancelVisible";
	/**
	 * The constant for indicating that RFID Reads inside a Form should only be
	 * accepted
	 */
	public final static String RESKEY_WIDGET_RECOGNIZE = "recognize";
	/**
	 * The constant for indicating that a form should automatically be accepted
	 * when all fields and other accept-triggering objects are complete.
	 */
	public static final String RESKEY_WIDGET_AUTOACCEPT_FORM = "autoAccept";

	/**
	 * The constant for indicating if a form should disable layout. Any field or 
	 * segment that is configured to have manual layout will essentially break 
	 * the auto layout and throw an exception to let the user know that the 
	 * layout must be manual.
	 */
	public static final String RESKEY_WIDGET_AUTOLAYOUT_FORM = "autoLayout";

	/**
	 * Displays (or queues for display) a message on the message line.
	 * 
	 * @param text the message to display
	 */
	void displayMessage(String text);
	/**
	 * Displays (or queues for display) an error message on the message line
	 * 
	 * @param e the exception which caused the error message
	 */
	void displayErrorMessage(MocaException e);
	/**
	 * Displays (or queues for display) an error message on the message
	 * line
	 */
	void displayErrorMessage();
	/**
	 * Prompt for confirmation to continue immediately
	 * @param msgText the base message key
	 */
	void promptMessageAnyKey(String msgText);
	/**
	 * Prompt for confirmation to continue immediately
	 * @param msgText the base message key
	 * @return int value as specified
	 */
	int promptMessageYN(String msgText);
	/**
	 * Prompt for confirmation to continue immediately
	 * @param msgText the base message key
	 * @param parms the comma delimited string of parameter values
	 * @return int value as specified
	 */
	int promptMessageYNWParms(String msgText, String parms) ;
	/**
	 * Prompt for confirmation to continue immediately
	 * @param msgText the base message key
	 * @return the string as specified
	 */
	String promptMessage(String msgText,
			String defaultText) ;
	/**
	 * Prompt for confirmation to continue immediately
	 * @param msgText the base message key
	 * @param parms the comma delimited string of parameter values
	 */
	void promptMessageWParms(String msgText, String parms);
	/**
	 * Reset the curser to start of message line.
	 */
	void resetMessageLine();
	/**
	 * Resets the currently queued message for display on the next message line update.
	 */
	void clearMessageLineText();
	/**
	 * Iterates over the widgets on the form looking for those that implement
	 * the IRfMessage interface and processes them.
	 */
	void processRFMessages();
	
	/**
	 * Sets the interaction flag so that the event dispatcher can respond to it
	 * 
	 * @param interactionComplete true if interaction is complete, otherwise
	 * false
	 * @param successful true if the interaction was successful, otherwise false
	 */
	void setInteractionComplete(boolean interactionComplete, boolean successful);

	/**
	 * Sets the flag to refresh the form. This does not require an immediate
	 * refresh, but the next time the form's state is flushed, this will be true
	 * 
	 * @param refreshRequired true if the form is to be refreshed, otherwise
	 * false
	 */
	void setRefreshRequired(boolean refreshRequired);

	/**
	 * Does any dynamic variable configuration for this form.
	 */
	void executeDynVarConfig();

	/**
	 * Interacts with the app; this should not return until the interaction
	 * completes; for kiosks this is when a field, command or data collector
	 * completes with a cancel or an accept command.
	 * <P>
	 * To facilitate forms being created, interaction will not begin until the
	 * form has completed launching (i.e. creation of UI elements, updating the
	 * caption, ...)
	 * 
	 * @return true if the form was accepted, false it if was cancelled
	 * @throws XInvalidState if the interactor is not in a state to perform an
	 * interaction, either because it has not been started, or it has previously
	 * been released
	 * @throws XInvalidRequest if a standard MLS Form Interface is unavailable when
	 * needed
	 * @throws XFailedRequest if an error occurred during interaction
	 * @throws XFormAlreadyOnStack if there is a recurrence of this form on the navigation stack
	 */
	boolean interact() throws XInvalidState, XInvalidRequest, XFailedRequest, XInvalidArg, XFormAlreadyOnStack;

	/**
	 * Enables or disables vertical tiling of the segments; true causes vertical
	 * tiling
	 * 
	 * @param shouldVerticallyTileSegments true if the segments should be
	 * vertically tiled
	 */
	public void setSegmentLayoutVertical(boolean shouldVerticallyTileSegments);

	/**
	 * Gets whether the segments should be vertically tiled; true causes vertical
	 * tiling
	 * 
	 * @return true if the segments should be vertically tiled
	 */
	public boolean isSegmentLayoutVertical();
	
	/**
	 * Returns true if this form is currently displaying the translated value of a field.
	 * @return <i>true</i> if currently displaying the translated value of a field.
	 */
	public boolean isTranslationDisplayed();
	
	/**
	 * Display value and Translation fields are exclusive. This method toggles the display
	 * if a field contains a translation.
	 *
	 */
	public void toggleDisplayValue();
	
	
	/**
	 * Gets a command for a specific context, unit event and flags.
	 * 
	 * @param context the container context
	 * @param unitEvent the unit event
	 * @param flags the flags
	 * 
	 * @return the command if one matches, otherwise null
	 */
	ICommand getCommand(IContainer context, String unitEvent, int flags);
	
	/**
	 * Gets the accept command.
	 * @return the accept command if one matches, otherwise null
	 */
	public ICommand getAcceptCommand();
	/**
	 * Gets the cancel command.
	 * @return the cancel command if one matches, otherwise null
	 */
	public ICommand getCancelCommand();
	/**
	 * Gets the help command.
	 * @return the help command if one matches, otherwise null
	 */
	public ICommand getHelpCommand();
	
	/**
	 * Gets the lookup command.
	 * @return the lookup command if one matches, otherwise null
	 */
	public ICommand getLookupCommand();

	/**
	 * Gets the nextNumber command.
	 * @return the nextNumber command if one matches, otherwise null
	 */
	public ICommand getNextNumberCommand();
	
	/**
	 * Gets the keyson command.
	 * @return the keyson command if one matches, otherwise null
	 */
	public ICommand getShowKeysCommand();
	
	/**
	 * Gets the tools command.
	 * @return the tools command if one matches, otherwise null
	 */
	public ICommand getToolsCommand();
	/**
	 * Gets the refresh command.
	 * @return the refresh command if one matches, otherwise null
	 */
	ICommand getRefreshCommand() ;

	/**
	 * Gets the nxtkey command.
	 * @return the nxtkey if one matches, otherwise null
	 */
	public ICommand getNextKeyCommand();

	/**
	 * Gets the caption command.
	 * @return the caption command if one matches, otherwise null
	 */
	ICommand getCaptionCommand();
	/**
	 * Gets the About command.
	 * @return the about if one matches, otherwise null
	 */
	ICommand getAboutCommand();

	/**
	 * This method creates a form segment with the specified name and title.
	 * @param segName the segment name
	 * 
	 * @return the segment configured as specified
	 */
	IFormSegment createSegment(String segName, boolean displayTitle)throws XInvalidArg, XFailedRequest;

	/**
	 * Gets the help text for this form.
	 * 
	 * @return the help text for this form.
	 */
	String getHelp();

	/**
	 * Sets the help text for this form.
	 * 
	 * @param helpText the help text
	 * @exception XInvalidArg if a specific instance of the exception type is thrown if
	 * there is a null value for the help text.
	 */
	void setHelp(String helpText) throws XInvalidArg;
	
	/**
	 * Clears the form without releasing it
	 */
	void clearForm();

	/**
	 * Sorts out flow in from the EInFlow enum and stores it.
	 * 
	 * @param inFlow the flow in parameter
	 */
	void setInFlow(MtfConstants.EFlow inFlow);

	/**
	 * Sorts out flow out from the EOutFlow enum and stores it.
	 * 
	 * @param outFlow flow out parameter
	 */
	void setOutFlow(MtfConstants.EFlow outFlow);

	/**
	 * This returns the flow stored by setInFlow. determineNextAction takes both flows as arguments
	 * rather than reading them from the form. The stored values and the ones passed there are kept
	 * apart and can differ.
	 */
	MtfConstants.EFlow getInFlow();
	
	/**
	 * This is the counterpart of getInFlow. The two are set by separate calls, so one may already
	 * be set while the other still holds whatever the form started with.
	 */
	MtfConstants.EFlow getOutFlow();
	
	/**
	 * Check if form is on flow stack and remove it.
	 * @throws XFormAlreadyOnStack, if form has already been removed from flow stack
	 */
	void formBack() throws XFormAlreadyOnStack;
	/**
	 * Check that form has already been used and only show keys.
	 * @throws XFormAlreadyOnStack , if forms has been previously on flow stack
	 */
	void formReturn() throws XFormAlreadyOnStack;
	
	/**
	 * This ends the form's life. interact is documented to throw XInvalidState once the form has
	 * been released, so release belongs after the last interaction. Use clearForm instead to empty
	 * the form while keeping it usable.
	 */
	public void release() throws XInvalidState, XInvalidRequest, XFailedRequest;

	
	/**
	 * This method decides what to do next based on mif operation, 
	 * stack presence and flow in/flow out flags.
	 * 
	 * @param inFlow
	 * 			the flow parameter in use
	 * @param outFlow
	 * 			the flow parameter of a menu or sub form to set, can be 0
	 * @return
	 * 			e_UnwindAction enum value
	 */
	MtfConstants.EUnwindAction determineNextAction(MtfConstants.EFlow inFlow, MtfConstants.EFlow outFlow);

	
	/**
	 * This method sets up the following special fields on a form based on what exists or is 
	 * loaded into the current result set. It assumes the results set has already been loaded.
	 * Special fields: 
	 * <ul>
	 * <li>rffunction
	 * <li>rfinput
	 * <li>__IH__
	 * </ul>
	 * 
	 * @param result
	 */
	void loadFromResultSet(MocaResults result);
	

	/**
	 * Return the state of the automatic acceptance of this form.
	 * @return boolean <code>true</code> if set, <code>false</code> otherwise
	 */
	public abstract boolean isAutoAccept ();

	/**
	 * Sets the automatic acceptance configuration.
	 *  
	 * @param didFormMoveToCompleteField the automatic acceptance configuration 
	 */
	public abstract void setAutoAccept (boolean didFormMoveToCompleteField);

	/**
	 * Check if layout should be manually or automatically performed.
	 *  
	 * @return boolean <code>true</code> manual layout, <code>false</code> otherwise
	 */
	public abstract boolean isAutoLayoutEnabled ();
	
	/**
	 * The value set here is read back by isAutoLayoutEnabled. According to the autoLayout key, any
	 * field or segment configured for manual layout conflicts with automatic layout and raises an
	 * exception. Changing this setting therefore affects whether such widgets can be laid out at
	 * all.
	 */
	public abstract void setAutoLayout(boolean autoLayout);

	/**
	 * This returns true if interactions has started and false otherwise
	 * 
	 * @return True if interactions has started
	 */
	public boolean isInteractionStarted();
	
	/**
	 * Take a screen shot Capture on a form
	 */
	public char[][] getFormScreenShotCapture();
	
	/**
	 * write screen shot capture to string buffer
	 * @param sb
	 */
	public void getFormScreenShotCapture(StringBuilder sb);
	
	/**
	 * write screen shot capture to string buffer
	 * @param sb
	 * @param colorSequence
	 */
	public void getFormScreenShotCapture(StringBuilder sb, boolean colorSequence);

	/**
	 * Take a screen shot capture on a form and write to designated MOCA Environment variable
	 * or the default variable, CUR_SCRCAP_FILE
	 * @param errorCode
	 */
	public void writeFormScreenShotCapture(int errorCode);
	 
	/**
	 * Gets the McsFormConfig object associated with this form
	 * @return The McsFormConfig object associated with this object
	 */
	public CMcsFormConfig getMcsFormConfig();
}
