package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XInvalidArg;

import java.util.List;

/**
 * The interface for a form Segment
 */
public interface IFormSegment extends  IContainer, ITitled {

	/**
	 * The constant for retrieving the label from the resource broker
	 */
	String RESKEY_WIDGET_TITLE_STRING = IForm.RESKEY_WIDGET_TITLE_STRING;
	
	/**
	 * This key holds the name returned by getDisplaySequence. The title key above is taken from
	 * IForm, so segments and forms both read their titles under "title". IForm has no counterpart
	 * for this key; it belongs to segments only.
	 */
	public final static String RESKEY_WIDGET_DISPLAY_SEQUENCE = "displaySequence";
	

	/**
	 * Creates a text grid control with the specified name.
	 * 
	 * @param textGridName the name to assign the text grid
	 * @param rows the number of rows in the text grid
	 * @param columns the number of columns in the text grid
	 * 
	 * @return the valid text grid if the call succeeded, otherwise null
	 */
	ITextGrid createTextGrid (String textGridName, int rows, int columns) throws XFailedRequest;

	/**
	 * Creates a date entry field control with the specified name. The format is
	 * based on the default MCS format.
	 * 
	 * @param dateEntryFieldName the name to assign the date entry field
	 * 
	 * @return the valid date entry field if the call succeeded, otherwise null
	 * @exception XInvalidArg a specific instance of the exception type is thrown if the name,
	 * number of rows or the number of columns is invalid
	 */
	IDateEntryField createDateEntryField (String dateEntryFieldName) throws XInvalidArg, XFailedRequest;

	/**
	 * Creates a date entry field control with the specified locale specific
	 * title and format.
	 * 
	 * @param dateEntryFieldName the name to assign the date entry field
	 * @param dateFormat the date format to use for the entry field
	 * 
	 * @return the valid date entry field if the call succeeded, otherwise null
	 * @exception XInvalidArg a specific instance of the exception type is thrown if
	 * the body of the Segment has already been closed off
	 */
	IDateEntryField createDateEntryField (String dateEntryFieldName, String dateFormat) throws XInvalidArg, XFailedRequest;

	/**
	 * Creates a time entry field control with the specified name. The format is
	 * based on the default MCS format.
	 * 
	 * @param timeEntryFieldName the name to assign the time entry field
	 * 
	 * @return the valid time entry field if the call succeeded, otherwise null
	 * @exception XInvalidArg a specific instance of the exception type is thrown if
	 * the body of the Segment has already been closed off
	 */
	ITimeEntryField createTimeEntryField (String timeEntryFieldName) throws XInvalidArg, XFailedRequest;

	/**
	 * Creates a time entry field control with the specified locale specific
	 * title and format.
	 * 
	 * @param timeEntryFieldName the name to assign the time entry field
	 * @param timeFormat format to use for the field
	 * 
	 * @return the valid time entry field if the call succeeded, otherwise null
	 * @exception XInvalidArg a specific instance of the exception type is thrown if
	 * the body of the Segment has already been closed off
	 */
	ITimeEntryField createTimeEntryField (String timeEntryFieldName, String timeFormat) throws XInvalidArg, XFailedRequest;

	/**
	 * Creates an entry field control with the specified locale specific title
	 * using the default MCS mask that will make the field a plain string field.
	 * 
	 * @param entryFieldName the name to assign the entry field
	 * 
	 * @return the valid entry field if the call succeeded, otherwise null
	 * @exception XInvalidArg a specific instance of the exception type is thrown if
	 * the body of the Segment has already been closed off
	 */
	IEntryField createEntryField (String entryFieldName) throws XInvalidArg, XFailedRequest;

	/**
	 * Creates an entry field control with the specified locale specific title
	 * without any validation. The "title" parameter must match a title in the
	 * following format in the MCS session being targeted:
	 * <P>
	 * [S.]xxx_C1_yyyyyyyyyy_MASK
	 * <P>
	 * Where xxx is a 3 digit(!!) number (this design flaw is courtesy of MCS)
	 * unique to this segment segment, and yyyyyyyyyy is up to a 10 character
	 * description of the control. Then field will inherit all of the
	 * attributes, with the configurable ones settable as properties on the
	 * entry field. If the first character is 'S', this indicates to scanning
	 * devices that this is a scan login field.
	 * <P>
	 * Currently the return parameter is totally useless, since this framework
	 * does not pull back information from the resource broker to generate the
	 * entry field from the mask, with the exceptions of the caption command.
	 * 
	 * @param entryFieldName the locale specific title
	 * @param mask the mask of the field to create
	 * 
	 * @return the valid entry field if the call succeeded, otherwise null
	 * @exception XInvalidArg a specific instance of the exception type is thrown if
	 * the body of the Segment has already been closed off
	 */
	IEntryField createEntryField (String entryFieldName, String mask) throws XInvalidArg, XFailedRequest;

	/**
	 * Creates an entry field control with the specified locale specific title
	 * using framework specific masks and unit event validation. The "title"
	 * parameter must match a title in the following format in the MCS session
	 * being targeted:
	 * <P>
	 * [S.]xxx_C1_yyyyyyyyyy_MASK
	 * <P>
	 * Where xxx is a 3 digit(!!) number (this design flaw is courtesy of MCS)
	 * unique to this segment segment, and yyyyyyyyyy is up to a 10 character
	 * description of the control. Then field will inherit all of the
	 * attributes, excepting configurable ones settable as properties on the
	 * entry field. If the first character is 'S', this indicates to scanning
	 * devices that this is a scan login field.
	 * <P>
	 * Currently the return parameter is totally useless, since this framework
	 * does not pull back information from the resource broker to generate the
	 * entry field from the mask, with the exceptions of the caption command.
	 * <P>
	 * @param entryFieldName the locale specific title
	 * @param mask the mask of the field to create
	 * @param dflts the array of default results, or null if none are supported.
	 * The number of default results supported by calling instance depends on the
	 * type of default unit event manager available
	 * @param validator the validator to assign the the entry field, or null if
	 * no validator is required
	 * 
	 * @return the valid entry field if the call succeeded, otherwise null
	 * @exception XInvalidArg a specific instance of the exception type is thrown if
	 * the body of the Segment has already been closed off
	 */
	IEntryField createEntryField (String entryFieldName, String mask, String dflts,
			IWidgetActionValidator validator) throws XInvalidArg, XFailedRequest;

	/**
	 * Creates a static text control; if part of the text is a format string that is used
	 * by the underlying platform 
	 * 
	 * @param text the text to set the control to
	 * 
	 * @return the valid static text control
	 * @exception XInvalidArg a specific instance of the exception type is thrown if
	 * the body of the Segment has already been closed off
	 */
	IStaticText createStaticText (String text) throws XInvalidArg, XFailedRequest;

	/**
	 * Creates a static text control with a specific alignment. The type should
	 * be one of the constants defined for a static text
	 * 
	 * @param text the text to set the control to
	 * @param align one of the constants for alignment of this component
	 * 
	 * @return the valid static text control
	 * @exception XInvalidArg thrown if the alignment is invalid, or if the body of
	 * the segment has already been closed off
	 */
	IStaticText createStaticText (String text, int align) throws XInvalidArg, XFailedRequest;
	
	/**
	 * Creates a text selection with the specified name
	 * 
	 * @param name the name of the text selection
	 * 
	 * @return the configured text selection if the call succeeded, otherwise null
	 */
	ITextSelection createTextSelection(String name) throws XInvalidArg, XFailedRequest;
	
	/**
	 * Creates a text selection with the specified name and default 
	 * value if valid with the list. Validation for the default value
	 * willbe done via the default unit event.
	 * 
	 * @param name the name of the text selection
	 * @param defltValue the default value to set the control to
	 * @return the configured text selection if the call succeeded, otherwise null
	 */
	ITextSelection createTextSelection(String name, String defltValue) throws XInvalidArg, XFailedRequest;
	
	/**
	 * Creates a text selection with the specified name, items, default 
	 * value if valid with the list, and a validator for validating platform
	 * specific device inputs. Validation for the default value 
	 * will be done via the default unit event.
	 * @param items a list of text items
	 * @param name the name of the text selection
	 * @param dfltValue the default value to set the control to
	 * @param validator
	 * @return the configured text selection if the call succeeded, otherwise null
	 */
	ITextSelection createTextSelection(String name, String dfltValue, List items, IWidgetActionValidator validator)
	throws XInvalidArg, XFailedRequest;
	
	
	/**
	 * Creates a bitmap image with the specified name
	 * 
	 * @param name the name of the bitmap
	 * 
	 * @return the configured bitmap image if the call succeeded, otherwise null
	 */
	IBitmapImage createBitmapImage(String name) throws XInvalidArg, XFailedRequest;
	
	/**
	 * Creates a bitmap image with the specified name and file name
	 * 
	 * File name must have an extension matching one of the recognized image extensions.
	 * Image extensions are dependent on the underlying technology(e.g. jpg, gif, bmp).
	 *  
	 * @param name the name of the bitmap
	 * @param filename the filename of the bitmap
	 * 
	 * @return the configured bitmap image if the call succeeded, otherwise null
	 * @exception com.belberen.mtf.exceptions.XInvalidArg if there wasn't an extension
	 */
	IBitmapImage createBitmapImage(String name, String filename) throws XInvalidArg, XFailedRequest;
	
	/**
	 * Creates a Check box with the specified name
	 * 
	 * @param name the name of the check box
	 * 
	 * @return the configured check box if the call succeeded,
	 * otherwise null
	 */
	ICheckBox createCheckBox(String name) throws XInvalidArg, XFailedRequest;
	
	/**
	 * Gets the display sequence name
	 * 
	 * @return the display sequence name
	 */
	String getDisplaySequence();
}
