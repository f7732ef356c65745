package com.belberen.mtf.web.presentation;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDateEntryField;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IVirtualKey;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.QName;
import org.dom4j.tree.DefaultAttribute;

/**
 * Web-based implementation of the <code>IDateEntryField</code> interface.
 *
 */
public class CDateEntryField extends AWidget implements IDateEntryField, IInteractiveWidget, IWebMutableWidget, IDcsFieldWidget {

	/**
	 * Constructor
	 * 
	 * @param _strWidgetId
	 *            Widget identifier
	 * @param _display
	 *            Display associated with voice widget
	 * @param _container
	 *            The container that contains this field
	 * @throws XFailedRequest
	 *             Error encountered during object creation
	 */
	public CDateEntryField(String _strWidgetId, IDisplay _display, IContainer _container) throws XFailedRequest {
		// The super constructor creates a "widget" element; it is renamed here and keeps its
		// attributes.
		super(_strWidgetId, _display, _container);
		getElement().setQName(QNM_ELEMENT_ENTRYFIELD);
		this.delegateInteractiveWidget = new CInteractiveWidgetDelegate(this);

		// Set locked
		try {
			// A failure here is only logged, so construction still succeeds without a locked
			// attribute.
			this.setLocked(false);
		}
		catch (Exception ex) {
			log.warn("Failed to set locked (immutable) flag on [" + getIdentifier() + "]", ex);
		}

		// Set the unset flag to true
		this.fUnset = true;
	}

	/**
	 * @see IWebWidget#updateWidget(String)
	 */
	public void updateWidget(String _strValue) {
		if (_strValue == null)
			throw new XInvalidArg("Web value is null");
		log.info("Setting entryfield text from web value [" + _strValue + "]");
		setText(_strValue);
	}

	/**
	 * @see IDateEntryField#getDay()
	 */
	public int getDay() {
		return calEntryField.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * @see IDateEntryField#getMonth()
	 */
	public int getMonth() {
		// Calendar.MONTH is zero-based: January is 0.
		return calEntryField.get(Calendar.MONTH);
	}

	/**
	 * @see IDateEntryField#getYear()
	 */
	public int getYear() {
		return calEntryField.get(Calendar.YEAR);
	}

	/**
	 * @see IDateEntryField#setDay(int)
	 */
	public void setDay(int _nDayOfMonth) {
		// The day, month and year setters change only the calendar. They neither clear the unset
		// flag nor update the element text, so getText still returns "" while unset.
		calEntryField.set(Calendar.DAY_OF_MONTH, _nDayOfMonth);
	}

	/**
	 * @see IDateEntryField#setMonth(int)
	 */
	public void setMonth(int _nMonthNumber) {
		calEntryField.set(Calendar.MONTH, _nMonthNumber);
	}

	/**
	 * @see IDateEntryField#setYear(int)
	 */
	public void setYear(int _nYear) {
		calEntryField.set(Calendar.YEAR, _nYear);
	}

	/**
	 * @see IInteractiveWidget#isInteractive()
	 */
	public boolean isInteractive() {
		return true;
	}

	/**
	 * @see IInteractiveWidget#getText()
	 */
	public String getText() {
		// Check on unset information
		if (fUnset)
			return "";

		String result = null;
		// The formatter is a static SimpleDateFormat shared by every instance and is not
		// thread-safe, so each use locks on it.
		synchronized (dtfmtInteractive) {
			// Upper-casing turns the month abbreviation "Mar" into "MAR".
			result = dtfmtInteractive.format(calEntryField.getTime()).toUpperCase();
		}
		return result;
	}

	/**
	 * @see IInteractiveWidget#setText(java.lang.String)
	 */
	public void setText(String _strText) throws XInvalidArg {
		// strip leaves null as null, so null input falls into the unset branch below.
		_strText = StringUtils.strip(_strText);
		// Blank input marks the field unset and clears the element text. The calendar keeps its
		// last value.
		if (_strText == null || _strText.length() == 0 || StringUtils.containsOnly(_strText, " ")) {
			// Mark that this is unset
			this.fUnset = true;

			// Update the element
			getElement().setText(getText());
		}
		else {
			try {
				Date parseDate = null;
				synchronized (dtfmtInteractive) {
					// Lenient parsing rolls out-of-range parts over: day 32 becomes the first of
					// the next month. Month names follow the default locale.
					parseDate = dtfmtInteractive.parse(_strText);
				}
				calEntryField.setTime(parseDate);
				this.fUnset = false;

				// Update the element
				getElement().setText(getText());
			}
			catch (ParseException ex) {
				// On a parse failure the date and the unset flag stay as they were.
				log.warn("Failed to set date entry field from text [" + _strText +"]", ex);
			}
		}
	}
	
	/**
	 * @see IInteractiveWidget#clear()
	 */
	public void clear() {
		// No op
	}

	/**
	 * @see IDcsFieldWidget#toFieldString()
	 */
	public String toFieldString() {
		// Check on unset information
		if (fUnset)
			return StringUtils.leftPad("", CCH_DATE_ENTRY_FIELD_STRING, '_');

		// The field form is a two-digit day, three-letter month and four-digit year with no
		// separators, which is 9 characters. Unset renders as nine underscores.
		String result = null;
		synchronized (dtfmtFieldFormat) {
			result = dtfmtFieldFormat.format(calEntryField.getTime()).toUpperCase();
		}
		return result;
	}

	/**
	 * @see IDcsFieldWidget#setFromFieldString(String)
	 */
	public void setFromFieldString(String _strFieldString) {
		// Drop trailing field filler characters, then surrounding whitespace
		_strFieldString = StringUtils.stripEnd(_strFieldString, "\\[]^_|");
		// A string made only of filler, such as nine underscores, strips to empty and marks the
		// field unset.
		_strFieldString = StringUtils.strip(_strFieldString);
		if (_strFieldString == null || _strFieldString.length() == 0 || StringUtils.containsOnly(_strFieldString, " ")) {
			// Mark that this is unset
			this.fUnset = true;
		}
		else {
			try {
				Date parseDate = null;
				synchronized (dtfmtFieldFormat) {
					parseDate = dtfmtFieldFormat.parse(_strFieldString);
				}
				calEntryField.setTime(parseDate);
				this.fUnset = false;

				// Update the element
				getElement().setText(getText());
			}
			catch (ParseException ex) {
				log.warn("Failed to set date entry field from field string [" + _strFieldString +"]", ex);
			}
		}
	}

	/**
	 * @see IDcsFieldWidget#getFieldDataLength()
	 */
	public int getFieldDataLength() {
		// Always 9, whether set or unset.
		return CCH_DATE_ENTRY_FIELD_STRING;
	}

	/**
	 * @see IDcsFieldWidget#getLength()
	 */
	public int getLength() {
		// 0 when unset, otherwise the dd-MMM-yyyy length, which is 11 with a three-letter month.
		return getText().length();
	}

	/**
	 * @see IDcsFieldWidget#isLocked()
	 */
	public boolean isLocked() {
		return fLocked;
	}

	/**
	 * @see IDcsFieldWidget#setLocked(boolean)
	 */
	public void setLocked(boolean _fLocked) {
		String strLocked = Boolean.toString(_fLocked);
		Attribute attrLocked = getElement().attribute(QNM_ATT_LOCKED);
		if (attrLocked == null)
			getElement().add(new DefaultAttribute(QNM_ATT_LOCKED, strLocked));
		else
			attrLocked.setText(strLocked);
		fLocked = _fLocked;
	}

	/**
	 * @see IInteractiveWidget#hasFocus()
	 */
	public boolean hasFocus() {
		return delegateInteractiveWidget.hasFocus();
	}

	/**
	 * @see IInteractiveWidget#gainFocus()
	 */
	public void gainFocus() {
		delegateInteractiveWidget.gainFocus();
	}
	
	/**
	 * @see IInteractiveWidget#performInteraction()
	 */
	public IVirtualKey performInteraction() throws XFormAlreadyOnStack {
		// No op
		return null;
	}	

	/**
	 * @see IInteractiveWidget#loseFocus()
	 */
	public void loseFocus() {
		delegateInteractiveWidget.loseFocus();
	}

	/**
	 * @see IInteractiveWidget#preProcessCommandString(String)
	 */
	public String preProcessCommandString(String commandString) {
		// None yet
		return null;
	}

	private boolean fUnset;
	private boolean fLocked;
	private Calendar calEntryField = Calendar.getInstance();
	private CInteractiveWidgetDelegate delegateInteractiveWidget;

	private static final QName QNM_ATT_LOCKED = new QName("locked");
	private static final QName QNM_ELEMENT_ENTRYFIELD = new QName("dateEntryField");
	/**
	 * 2 day digits + 3 month letters + 4 year digits = 9.
	 */
	private static final int CCH_DATE_ENTRY_FIELD_STRING = 9;
	private static final Logger log = Logger.getLogger(CDateEntryField.class);
	private static final long serialVersionUID = -7029118482282744889L;
	/**
	 * Lenient, so parsing accepts out-of-range values and normalises them instead of failing.
	 */
	private static DateFormat dtfmtInteractive = new SimpleDateFormat("dd-MMM-yyyy");
	static {
		dtfmtInteractive.setLenient(true);
	}
	private static DateFormat dtfmtFieldFormat = new SimpleDateFormat("ddMMMyyyy");
	static {
		dtfmtFieldFormat.setLenient(true);
	}
}
