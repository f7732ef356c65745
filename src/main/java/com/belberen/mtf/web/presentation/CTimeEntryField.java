package com.belberen.mtf.web.presentation;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.ITimeEntryField;
import com.belberen.mtf.foundation.presentation.IVirtualKey;

import java.text.NumberFormat;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.QName;
import org.dom4j.tree.DefaultAttribute;

/**
 * Default time entry field implementation.
 */
public class CTimeEntryField extends AWidget implements ITimeEntryField,
		IInteractiveWidget, IWebMutableWidget, IDcsFieldWidget
{
	/**
	 * Constructor from the identifier, the display, and the container.
	 */
	public CTimeEntryField(String _strWidgetId, IDisplay _display,
			IContainer _container) throws XFailedRequest
	{
		super(_strWidgetId, _display, _container);
		this.getElement().setQName(QNM_ELEMENT_ENTRYFIELD);
		this.delegateInteractiveWidget = new CInteractiveWidgetDelegate(this);
		// Set the locked status to false from the start
		try
		{
			// Writing the flag here puts the locked attribute in the element from the start. The
			// field then stays unset, so getText returns an empty string until a value parses.
			this.setLocked(false);
		}
		catch (Exception ex)
		{
			// This should be impossible from construction, but be safe
			log.warn("Failed to set locked (immutable) flag on [" +
					this.getIdentifier() + "]", ex);
		}
		// Set the unset flag
		fUnset = true;
	}

	/**
	 * Overridden to set the time from the web value.
	 */
	@Override
	public void updateWidget(String _strValue)
	{
		if (_strValue == null)
		{
			throw new XInvalidArg("Web value is null");
		}
		log.trace("Setting entryfield text from web value [" + _strValue + "]");
		// setText logs parse failures instead of throwing them. Only null input raises an error
		// here.
		this.setText(_strValue);
	}

	/**
	 * Overridden to true always.
	 */
	@Override
	public boolean isInteractive()
	{
		return true;
	}

	/**
	 * Overridden to return the text.
	 */
	@Override
	public String getText()
	{
		// Only return actual string if set
		if (this.fUnset)
		{
			return "";
		}
		// Each part has at least two digits, so 9, 5, 0 gives "09:05:00".
		synchronized (numfmt)
		{
			return numfmt.format(this.getHour()) + ":" +
					numfmt.format(this.getMinutes()) +
					":" + numfmt.format(this.getSeconds());
		}
	}

	/**
	 * Overridden to set the text.  This is set as time in
	 * a hh:mm:ss pattern.  Exceptions are eaten.
	 */
	@Override
	public void setText(String _strText) throws XInvalidArg
	{
		_strText = StringUtils.strip(_strText);
		if (_strText == null || _strText.length() == 0
				|| StringUtils.containsOnly(_strText, " "))
		{
			this.fUnset = true;
			this.getElement().setText(this.getText());
		}
		else
		{
			// Try to parse - ignore exceptions
			try
			{
				StringTokenizer strtok = new StringTokenizer(_strText, ":");
				// Components are set one at a time, so a failure on a later token leaves the
				// earlier ones changed. "9:5:0" gives 9, 5, 0. Fewer than three tokens fail, and
				// extra tokens are ignored.
				this.setHour(Integer.parseInt(strtok.nextToken()));
				this.setMinutes(Integer.parseInt(strtok.nextToken()));
				this.setSeconds(Integer.parseInt(strtok.nextToken()));
				this.fUnset = false;
			}
			catch (Exception ex)
			{
				log.warn("Failed to set time entry field from " +
						"text [" + _strText + "]", ex);
			}
			// The element text is refreshed even after a failed parse, using whatever the
			// components now hold. The blank branch clears the element text.
			this.getElement().setText(this.getText());
		}
	}

	/**
	 * Overridden to return the text as a string of length 6.
	 */
	@Override
	public String toFieldString()
	{
		// Only return actual string if set
		if (this.fUnset)
		{
			return StringUtils.leftPad("", CCH_TIME_ENTRY_FIELD_STRING, '_');
		}
		// Same parts without separators, for example "090500". While unset this returns six
		// underscores.
		synchronized (numfmt)
		{
			return numfmt.format(this.getHour()) +
					numfmt.format(this.getMinutes()) +
					numfmt.format(this.getSeconds());
		}
	}

	/**
	 * Overridden to set the text.  This needs to be in fields
	 * format with 6 characters typically.
	 */
	@Override
	public void setFromFieldString(String _strFieldString)
	{
		_strFieldString = StringUtils.strip(
				StringUtils.stripEnd( _strFieldString, "\\[]^_|"));
		if (_strFieldString == null || _strFieldString.length() == 0
				|| StringUtils.containsOnly(_strFieldString, " "))
		{
			this.fUnset = true;
			this.getElement().setText(this.getText());
		}
		else
		{
			try
			{
				// Positions are fixed, so "093000" gives 9, 30, 0. Trailing fill characters are
				// stripped first, so "0930__" becomes "0930": hour and minutes are set, the empty
				// seconds part fails, and fUnset keeps its prior value.
				this.setHour(Integer.parseInt(_strFieldString.substring(0, 2)));
				this.setMinutes(
						Integer.parseInt(_strFieldString.substring(2, 4)));
				this.setSeconds(Integer.parseInt(_strFieldString.substring(4)));
				this.fUnset = false;
			}
			catch (Exception ex)
			{
				// Parse errors are only logged
				log.warn("Failed to set time entry field from field string [" +
					_strFieldString + "]", ex);
			}
			this.getElement().setText(this.getText());
		}
	}
	
	/**
	 * Overridden to return 6 as the length of the field string.
	 */
	@Override
	public int getFieldDataLength()
	{
		return CCH_TIME_ENTRY_FIELD_STRING;
	}
	
	/**
	 * Overridden to return the hour portion of the time entry.
	 */
	@Override
	public int getHour()
	{
		return this.nHour;
	}

	/**
	 * Overridden return the minutes portion of the time entry.
	 */
	@Override
	public int getMinutes()
	{
		return this.nMinutes;
	}

	/**
	 * Overridden to return the seconds portion of the time entry.
	 */
	@Override
	public int getSeconds()
	{
		return this.nSeconds;
	}
	
	/**
	 * Sets the hour component.
	 */
	@Override
	public void setHour(int _nHour)
	{
		this.nHour = _nHour;
	}
	
	/**
	 * Sets the minutes component.
	 */
	@Override
	public void setMinutes(int _nMinutes)
	{
		this.nMinutes = _nMinutes;
	}
	
	/**
	 * Sets the second portion of the time.
	 */
	@Override
	public void setSeconds(int _nSeconds)
	{
		this.nSeconds = _nSeconds;
	}
	
	/**
	 * Overridden to return the length of the backing text, which
	 * is 0 while the field is unset.
	 */
	@Override
	public int getLength()
	{
		return this.getText().length();
	}

	/**
	 * Overridden to return whether the entry field is locked.
	 */
	@Override
	public boolean isLocked()
	{
		return this.fLocked;
	}

	/**
	 * Overridden to set whether or not this widget should be locked.
	 * This will provide a hint to the User Agent not to allow edits.
	 */
	@Override
	public void setLocked(boolean _fLocked)
	{
		// This is the attribute value string
		String strLocked = Boolean.toString(_fLocked);

		// Change/set the DOM to match
		Attribute attrLocked = this.getElement().attribute(QNM_ATT_LOCKED);
		if (attrLocked == null)
		{
			this.getElement().add(new DefaultAttribute(QNM_ATT_LOCKED,
					strLocked));
		}
		else
		{
			attrLocked.setText(strLocked);
		}

		// Save the flag to match
		this.fLocked = _fLocked;
	}

	/**
	 * Returns true if this widget has the focus,
	 * and therefore, receives events.
	 */
	@Override
	public boolean hasFocus()
	{
		return this.delegateInteractiveWidget.hasFocus();
	}
	
	/**
	 * This widget requests to gain focus.
	 */
	@Override
	public void gainFocus()
	{
		this.delegateInteractiveWidget.gainFocus();
	}
	
	/**
	 * This widget requests to lose the focus.
	 */
	@Override
	public void loseFocus()
	{
		this.delegateInteractiveWidget.loseFocus();
	}

	/**
	 * Not supported; returns null.
	 */
	@Override
	public String preProcessCommandString(String commandString)
	{
		return null;
	}

	/**
	 * Not supported; does nothing.
	 */
	@Override
	public void clear()
	{
	}

	/**
	 * Not supported; returns null.
	 */
	@Override
	public IVirtualKey performInteraction() throws XFormAlreadyOnStack
	{
		return null;
	}

	/**
	 * Attribute representing the locked flag.
	 */
	private static final QName QNM_ATT_LOCKED =	new QName("locked");
	
	/**
	 * Element type.
	 */
	private static final QName QNM_ELEMENT_ENTRYFIELD =
			new QName("timeEntryField");

	/**
	 * Character length.
	 */
	private static final int CCH_TIME_ENTRY_FIELD_STRING = 6;
	
	/**
	 * Class-level logger.
	 */
	private static final Logger log = Logger.getLogger(CTimeEntryField.class);
	
	/**
	 * Serialization id.
	 */
	private static final long serialVersionUID = 3143364337140824338L;

	/**
	 * The hour component.
	 */
	private int nHour;
	
	/**
	 * The minutes component.
	 */
	private int nMinutes;
	
	/**
	 * The seconds component.
	 */
	private int nSeconds;
	
	/**
	 * The locked status.
	 */
	private boolean fLocked;

	/**
	 * The DCS compatability flag indicating whether this time
	 * entry field is set or not.
	 */
	private boolean fUnset;
	
	/**
	 * The number formatter for the components.
	 */
	private static NumberFormat numfmt;

	/**
	 * Delegate that performs default implementation of interactive
	 * widget interface.
	 */
	private CInteractiveWidgetDelegate delegateInteractiveWidget;

	/**
	 * Static initialization (per JVM).
	 */
	static
	{
		numfmt = NumberFormat.getIntegerInstance();
		// A minimum of two digits pads single-digit components with a leading zero.
		numfmt.setMinimumIntegerDigits(2);
	}

}
