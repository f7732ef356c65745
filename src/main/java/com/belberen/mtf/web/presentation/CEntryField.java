package com.belberen.mtf.web.presentation;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.ILabel;
import com.belberen.mtf.foundation.presentation.ITranslation;
import com.belberen.mtf.foundation.presentation.IVirtualKey;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

import java.text.NumberFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.QName;
import org.dom4j.tree.DefaultAttribute;

/**
 * Entry field widget backed by a dom4j element. Each setter that writes an attribute also updates
 * the matching field, so the rendered element and getters stay in step; autoTab, data type,
 * defaultData and entryRequired live only in fields.
 */
public class CEntryField
    extends
    AWidget
    implements
    IEntryField,
    IInteractiveWidget,
    IWebMutableWidget,
    IDcsFieldWidget
{
    /**
     * Fixed so serialized instances stay compatible while the class changes.
     */
    private static final long serialVersionUID = 6967698205357280086L;

    private boolean entryRequired;
    private CInteractiveWidgetDelegate delegateInteractiveWidget;
    private CWidgetActionPerformedDelegate delegateValidated;

    /**
     * Determines whether this object is locked. When locked, contents of this
     * object can not be changed by browser user.
     */
    private boolean fLocked;

    /**
     * Determines whether contents of this object should be 'disguised' when
     * rendered to browser.
     */
    private boolean fUnreadable;

    /**
     * Determines whether this object executes 'enter action' right after
     * objects gains focus.
     */
    private boolean fAutoAccept;

    /**
     * Determines whether this object moves focus to next entry field after it
     * has lost focus
     */
    private boolean fAutoTab;

    /**
     * Raw value from setLimit; zero or negative means no limit and is stored as given.
     */
    private int cchMaxEntry;

    /**
     * Contains the current data field value.
     */
    private String strFieldValue;

    /**
     * Typing mask for this object.
     */
    private String strMask;

    /**
     * The label associated with this widget or <b>null</b> if none.
     */
    private ILabel labAssociated;

    private static Pattern patNumeric;

    /**
     * Matches only decimals with a dot and at least one digit after it, such as "12.50" or ".5".
     * Plain integers like "007" never match and are left untouched.
     */
    private static final String STR_REGEX_NUMERIC_PATTERN =
        "\\A\\d*\\.\\d+\\Z";

    private static NumberFormat fmtNormalNumeric;

    /**
     * Creates new widget of this type
     * @param _strWidgetId String identifier for the widget; used to load the
     * static representation of the widget
     * @param _display Reference to display on which this widget is contained
     * @param _container Reference to container of this widget or
     * <code>null</code> if this is a root widget.
     * @throws XFailedRequest Failed to load widget
     */
    public CEntryField( String _strWidgetId, IDisplay _display,
            IContainer _container ) throws XFailedRequest
    {
        // Must run first: every step below works on the element the superclass creates.
        super( _strWidgetId, _display, _container );

        // Set the element qualified name
        getElement().setQName( QNM_ELEMENT_ENTRYFIELD );

        // Create interactive widget delegate
        this.delegateInteractiveWidget =
                new CInteractiveWidgetDelegate( this );

        // Create validator delegate
        this.delegateValidated = new CWidgetActionPerformedDelegate();

        // Entry fields are never created with any data; force it.
        setText( "" );

        // Try to load 'locked' flag
        try
        {
            // The inner catch handles an absent resource; the outer catch only logs, so any other
            // failure leaves the field unlocked instead of failing construction.
            try
            {
                String strLocked =
                    getDisplay().getWidgetResourceProvider().fetchString(
                            getIdentifier(), "locked" );

                // Case-sensitive: "TRUE" or "yes" leave the flag false and write no attribute. A
                // null result ends in the outer catch.
                if ( strLocked.equals( "true" ) )
                {
                    // This is a read-only object (force changes)
                    setLocked( true );
                }
            }
            catch ( XMissingObject exignore )
            {
                // Widget does not have 'locked' carried po information
                fLocked = false;
                // A missing resource still writes an explicit "false" attribute to the element.
                setLocked( fLocked );
            }
        }
        catch ( Exception ex )
        {
            log.warn( "Failed to set locked (immutable) flag on ["
                    + getIdentifier() + "]", ex );
        }

        // Try to load 'unreadable' flag
        try
        {
            try
            {
                String strUnreadable =
                    getDisplay().getWidgetResourceProvider().fetchString(
                            getIdentifier(), "password" );

                if ( strUnreadable.equals( "true" ) )
                {
                    // This is a password object (force changes)
                    setUnreadable( true );
                }
            }
            catch ( XMissingObject exignore )
            {
                // Widget does not have 'password' carried po information
                fUnreadable = false;
                setUnreadable( fUnreadable );
            }
        }
        catch ( Exception ex )
        {
            log.warn( "Failed to set unreadable (password) flag on ["
                    + getIdentifier() + "]", ex );
        }

        // Try to load 'auto accept' flag
        try
        {
            try
            {
                String strAutoAccept =
                    getDisplay().getWidgetResourceProvider().fetchString(
                            getIdentifier(), "autoAccept" );

                if ( strAutoAccept.equals( "true" ) )
                {
                    // This is a object with auto accept
                    setAutoAccept( true );
                }
            }
            catch ( XMissingObject exignore )
            {
                // Widget does not have 'autoAccept' carried po information
                setAutoAccept( false );
            }
        }
        catch ( Exception ex )
        {
            log.warn( "Failed to set auto-accept on [" + getIdentifier() + "]",
                    ex );
        }

        // Try to load 'auto tab' flag
        try
        {
            // Unlike the flags above, only XMissingObject is caught here, so any other exception
            // from this lookup leaves the constructor.
            String strAutoTab =
                getDisplay().getWidgetResourceProvider().fetchString(
                        _strWidgetId, "autoTab" );

            if ( strAutoTab.equals( "true" ) )
            {
                // This is a object with auto tab
                log.trace( "autoTab property set to TRUE on ["
                        + _strWidgetId + "] field" );
                // Only the field is set; no element attribute exists for auto tab.
                fAutoTab = true;
            }
        }
        catch ( XMissingObject exignore )
        {
            // Widget does not have a 'autoTab' carried po information
            // It's ok...
        }

        // Load field mask (if any)
        try
        {
            // A missing mask leaves the attribute absent and getMask() null.
            String strMask =
                getDisplay().getWidgetResourceProvider().fetchString(
                        getIdentifier(), "mask" );
            setMask( strMask );
        }
        catch ( XMissingObject exmissing )
        {
            // Entry field does not have mask carried along PO
            // This is ok
        }
        catch ( Exception ex )
        {
            log.warn( "Failed to set entry field mask on ["
                    + getIdentifier() + "]", ex );
        }

        // Try to load input limit
        try
        {
            int cchInputLimit =
                getDisplay().getWidgetResourceProvider().fetchInteger(
                        _strWidgetId, "limit" );

            // Zero or negative removes any limit.
            setLimit( cchInputLimit );
        }
        catch ( XMissingObject exignore )
        {
            // Entry field does not have limit carried along PO
            // This is ok
        }
        catch ( Exception ex )
        {
            log.warn( "Failed to set input limit on [" + getIdentifier()
                    + "]", ex );
        }

        // Try to determine data type of entry field
        try
        {
            String strDataType =
                    getDisplay().getWidgetResourceProvider().fetchString(
                            _strWidgetId, "dataType" );

            // Case-insensitive; any unrecognised value falls back to STRING.
            if ( strDataType.equalsIgnoreCase( "BOOLEAN" ) )
            {
                // Set boolean data type.
                setDataType( IEntryField.EMtfDataType.BOOLEAN );
            }
            else if ( strDataType.equalsIgnoreCase( "FLOAT" ) )
            {
                // Set float data type.
                setDataType( IEntryField.EMtfDataType.FLOAT );
            }
            else if ( strDataType.equalsIgnoreCase( "INTEGER" ) )
            {
                // Set integer data type.
                setDataType( IEntryField.EMtfDataType.INTEGER );
            }
            else
            {
                // Set string data type.
                setDataType( IEntryField.EMtfDataType.STRING );
            }
        }
        catch ( XMissingObject exignore )
        {
            // Entry field does not have data type carried along PO
            // This is ok
            // Set String data type.
            setDataType( IEntryField.EMtfDataType.STRING );
        }

        // Every branch above sets a data type, so this cannot see null.
        log.trace( "Data type set to [" + getDataType().toString() + "]" );

        // Load defaultData flag; disabled when missing.
        try
        {
            int _defData = 0;
            _defData =
                getDisplay().getWidgetResourceProvider().fetchInteger(
                        _strWidgetId, "defaultData" );
            // Only exactly 1 enables default data; any other number disables it.
            if ( _defData == 1 )
            {
                // Set defaultData enabled.
                fDefaultDataEnabled = true;
                log.trace( "Default data is enabled." );
            }
            else
            {
                // Set defaultData disabled..
                fDefaultDataEnabled = false;
                log.trace( "Default data is disabled." );
            }

        }
        catch ( XMissingObject exignore )
        {
            // Set defaultData disabled..
            fDefaultDataEnabled = false;
            log.trace( "Default data is disabled." );
        }

    }

    /**
     * @see IWebMutableWidget#updateWidget(String) <br>
     * <br>
     */
    public void updateWidget( String _strValue )
    {
        // Check argument
        if ( _strValue == null )
        {
            // Null is rejected here. Other values are stored as typed, without normalizeDataField.
            throw new XInvalidArg( "Web value is null" );
        }

        // Change text for this entry field from user input value
        log.trace( "Setting entryfield text from web value ["
                + _strValue + "]" );
        setText( _strValue );
    }

    /*
     * @see IInteractiveWidget#isInteractive() <br> <br> <br>This is an
     * interactive widget.
     */
    public boolean isInteractive()
    {
        // This is an interactive widget.
        return true;
    }

    /**
     * Returns the maximum number of characters this text field can hold.
     * @return int Maximum amount of characters this text field can hold
     */
    public int getLimit()
    {
        return cchMaxEntry;
    }

    /**
     * @see IEntryField#setLimit(int)
     */
    public void setLimit( int _cchMaximum ) throws XInvalidArg
    {
        // Check whether there is already a limit set
        Attribute attrMaxEntry = getElement()
                .attribute( QNM_ATT_MAX_ENTRY );

        // Check where there is already a limit set ; if not, add new  attribute
        if ( ( attrMaxEntry == null ) && ( _cchMaximum > 0 ))
        {
            // Add new attribute
            getElement().add(
                new DefaultAttribute( QNM_ATT_MAX_ENTRY,
                    Integer.toString( _cchMaximum ) ) );
        }
        else
        {
            // Zero or negative means no limit, so the attribute is dropped. Otherwise the existing
            // attribute is overwritten.
            if ( _cchMaximum < 1 )
            {
                // Remove existing attribute, if any
                if ( attrMaxEntry != null )
                {
                    getElement().remove( attrMaxEntry );
                }
            }
            else
            {
                // Replace existing attribute
                attrMaxEntry.setText( Integer.toString( _cchMaximum ) );
            }
        }

        // Update input limit
        cchMaxEntry = _cchMaximum;
    }

    /**
     * @see IEntryField#isLocked()
     */
    public boolean isLocked()
    {
        // Return current flag value
        return fLocked;
    }

    /**
     * @see IEntryField#setLocked(boolean)
     */
    public void setLocked( boolean _fLocked )
    {
        // Convert flag value to string
        String strLocked = Boolean.toString( _fLocked );

        // The attribute is always written, "true" or "false", so the element states the lock both
        // ways.
        Attribute attrLocked = getElement().attribute(
                QNM_ATT_LOCKED );
        if ( attrLocked == null )
        {
            // Add new attribute
            getElement().add(
                    new DefaultAttribute( QNM_ATT_LOCKED, strLocked ) );
        }
        else
        {
            // Replace existing attribute
            attrLocked.setText( strLocked );
        }

        // Update class
        fLocked = _fLocked;
    }

    /**
     * @see IEntryField#getMask()
     */
    public String getMask()
    {
        return strMask;
    }

    /**
     * @see IEntryField#setMask(String)
     */
    public void setMask( String _strMask ) throws XInvalidArg
    {
        Attribute attrMask = getElement().attribute( QNM_ATT_MASK );
        // A null mask removes the attribute. Any other value, even an empty string, adds or
        // overwrites it.
        if ( ( attrMask == null ) && ( _strMask != null ) )
        {
            getElement().add(
                    new DefaultAttribute( QNM_ATT_MASK, _strMask ) );
        }
        else
        {
            if ( _strMask == null )
            {
                getElement().remove( attrMask );
            }
            else
            {
                attrMask.setText( _strMask );
            }
        }

        // Update mask
        strMask = _strMask;
    }

    /**
     * @see IEntryField#isUnreadable()
     */
    public boolean isUnreadable()
    {
        // Fetch and return 'unreadable' flag value
        return fUnreadable;
    }

    /**
     * @see IEntryField#setUnreadable(boolean)
     */
    public void setUnreadable( boolean _fUnreadable )
    {
        // Fetch corresponding string
        String strUnreadable = Boolean.toString( _fUnreadable );

        // Check whether corresponding attribute exists
        Attribute attrUnreadable = getElement().attribute(
                QNM_ATT_UNREADABLE );
        // Always written as "true" or "false", like the locked attribute.
        if ( attrUnreadable == null )
        {
            // Add new attribute
            getElement().add(
                    new DefaultAttribute( QNM_ATT_UNREADABLE, strUnreadable ) );
        }
        else
        {
            // Change existing attribute
            attrUnreadable.setText( strUnreadable );
        }

        // Update class state
        fUnreadable = _fUnreadable;
    }

    /**
     * Returns the current value of this text field, as given by the last call
     * to setText().
     * @return String Current value of this text field
     */
    public String getText()
    {
        // Return current text value
        return strFieldValue;
    }

    /**
     * @see IEntryField#setText(String)
     */
    public void setText( String _strText ) throws XInvalidArg
    {
        // Change text for this entry field
        getElement().setText( _strText );

        // Update value
        strFieldValue = _strText;
    }

    /**
     * Returns the field value right-padded with underscores up to the length
     * returned by <b>getLimit()</b>.
     * @return String DCS field string
     */
    public String toFieldString()
    {
        // "AB" with limit 5 gives "AB___". A value at or over the limit, or a limit of zero or
        // less, comes back unpadded.
        return StringUtils.rightPad( strFieldValue, getLimit(), '_' );
    }

    /**
     * @see IEntryField#setFromFieldString(String)
     */
    public void setFromFieldString( String _strFieldString )
    {
        // Normalize field string
        setText( normalizeDataField( _strFieldString ) );
    }

    /**
     * Returns the size of the storage space of the data field bound to this
     * object. This is identical to the limit of the entry field.
     * @return int Storage space size of processor field
     */
    public int getFieldDataLength()
    {
        // Same value as getLimit(), so zero or negative when no limit is set.
        return getLimit();
    }

    /**
     * @see IEntryField#getLength()
     */
    public int getLength()
    {
        // Length of the current text, not the limit.
        return getText().length();
    }

    /**
     * @see IEntryField#isAutoAccept()
     */
    public boolean isAutoAccept()
    {
        // Return whether receiving object has to trigger its ValidationAction
        return fAutoAccept;
    }

    /**
     * @see IEntryField#setAutoAccept(boolean)
     */
    public void setAutoAccept( boolean _fAutoAccept )
    {
        // Convert given value to string
        String strAutoAccept = Boolean.toString( _fAutoAccept );

        // Check whether 'autoAccept' flags already exists
        Attribute attrAutoAccept = getElement().attribute(
                QNM_ATT_AUTO_ACCEPT );
        // Always written as "true" or "false", like the locked attribute.
        if ( attrAutoAccept == null )
        {
            // Add new attribute
            getElement().add(
                    new DefaultAttribute( QNM_ATT_AUTO_ACCEPT, strAutoAccept ) );
        }
        else
        {
            // Change existing attribute
            attrAutoAccept.setText( strAutoAccept );
        }

        // Update class
        fAutoAccept = _fAutoAccept;
    }

    /**
     * @see IEntryField#isAutoTabEnabled()
     */
    public boolean isAutoTabEnabled()
    {
        // Fetch and return current 'autoTab' flag value
        return fAutoTab;
    }

    /**
     * @see IEntryField#setAutoTab(boolean)
     */
    public void setAutoTab( boolean _fAutoTab )
    {
        // No element attribute is written, unlike the other flags.
        fAutoTab = _fAutoTab;
    }

    /**
     * Returns list containing all validators
     * @return List List containing all validators
     */
    public List getWidgetActions()
    {
        return delegateValidated.getWidgetActions();
    }

    /**
     * Associates a validator to this entry field.<br>
     * <br>
     * @param _validator Reference to validator to knit up to this entry field
     * @throws XInvalidArg Reference to action is <b>null</b>
     * @throws XInvalidRequest Action already associated to this entry field
     */
    public void addWidgetAction( IWidgetActionValidator _validator )
            throws XInvalidArg, XInvalidRequest
    {
        // Add validator to validator delegate
        delegateValidated.addWidgetAction( _validator );
    }

    /**
     * Disassociates the given validator to this entry field.<br>
     * <br>
     * @param _validator Reference to validator to knit up to this entry field *
     * @throws XInvalidArg Reference is <b>null</b>
     * @throws XInvalidRequest Action not associated to this entry field
     */
    public void removeValidator( IWidgetActionValidator _validator )
            throws XInvalidArg, XInvalidRequest
    {
        // Remove validator from validator delegate
        delegateValidated.removeValidator( _validator );
    }

    /**
     * Checks whether this component has the focus.
     * @return boolean <b>true</b> if this component has the focus; otherwise
     * <b>false</b>
     */
    public boolean hasFocus()
    {
        // Pass request to interactive widget delegate
        return delegateInteractiveWidget.hasFocus();
    }

    /**
     * Executes the 'OnEntryAction' action of this entry field and, when it
     * succeeds, gives the focus to this component.
     */
    public void gainFocus()
    {
        // Run the field entry action first; focus only when it succeeds
        if ( delegateValidated.onFieldEntry( this ) )
        {
            // Field entry action has executed successfully - set focus on us
            log.debug( "ENTRY ACTION SUCESSFUL" );
            // Focus moves only after the entry action has succeeded, so a failing entry action
            // leaves focus where it was.
            delegateInteractiveWidget.gainFocus();
        }
        else
        {
            log.debug( "ENTRY ACTION Failed, unable to set focus" );
        }
    }

    /**
     * Tells this component that it has lost the focus.
     */
    public void loseFocus()
    {
        // Forward request to interactive widget delegate
        delegateInteractiveWidget.loseFocus();
    }

    /**
     * Normalizes a data field. Trailing \[]^_| characters and surrounding
     * whitespace are stripped, and decimal numbers are reformatted.
     * @param _strDataField String object to normalize
     * @return String Normalized data field
     */
    private String normalizeDataField( String _strDataField )
    {
        // Define normalized data field (initially equal to data field
        // specified by caller for now)
        String strNormalizedString = _strDataField;

        // Strip unwanted characters from given string
        strNormalizedString = StringUtils.stripEnd( strNormalizedString,
                "\\[]^_|" );
        // Pad characters are stripped before whitespace, so pad characters followed by blanks
        // survive: "AB__ " becomes "AB__", while " 12.50__" becomes "12.50". Null input ends up as
        // "".
        strNormalizedString = StringUtils.strip( strNormalizedString );

        // Check whether string is empty
        if ( ( strNormalizedString == null )
                || ( strNormalizedString.length() == 0 ) )
        {
            // Return empty string
            strNormalizedString = "";
        }
        else
        {
            // Verify whether this value is a numeric value
            if ( patNumeric.matcher( strNormalizedString )
                    .matches() )
            {
                // Reformat number
                try
                {
                    // Try to parse string
                    double dblNumeric = Double
                            .parseDouble( strNormalizedString );
                    // Convert to string
                    strNormalizedString = fmtNormalNumeric.format( dblNumeric );
                }
                catch ( NumberFormatException ex )
                {
                    // We were unable to reparse string - just warn
                    log.warn( "Failed to convert supposedly numeric "
                            + "data field to a number", ex );
                }
            }
        }

        // Return normalized string
        return strNormalizedString;
    }

    /**
     * Clears the content of this entry field. If entryField has
     * <b>defaultData</b> enabled, then the contents are not cleared otherwise
     * contents are cleared depending on <b>dataType</b> attribute
     * If dataType is boolean, float or integer then entry box is set to 0.
     * If the dataType is string, an empty string is set.
     * @see IEntryField#clear()
     */
    public void clear()
    {
        // Clear contents only when defaultData is disabled.
        if ( !fDefaultDataEnabled )
        {
            // Fetch current data type of entry field
            IEntryField.EMtfDataType fDataType = getDataType();

            // BOOLEAN clears to "0" like the numeric types, not to "false".
            if ( fDataType.equals( IEntryField.EMtfDataType.BOOLEAN )
                    || fDataType.equals( IEntryField.EMtfDataType.FLOAT )
                    || fDataType.equals( IEntryField.EMtfDataType.INTEGER ) )
            {
                setText( "0" );
            }
            else
            {
                setText( "" );
            }
        }

    }

    /**
     * @see IEntryField#getDataType()
     */
    public IEntryField.EMtfDataType getDataType()
    {
        return efDataType;
    }

    /**
     * @see IEntryField#setDataType(EMtfDataType)
     */
    public void setDataType( IEntryField.EMtfDataType _efDataType )
    {
        efDataType = _efDataType;
    }

    /**
     * @see IEntryField#isDefaultDataEnabled()
     */
    public boolean isDefaultDataEnabled()
    {
        return fDefaultDataEnabled;
    }

    /**
     * @see IEntryField#setDefaultData(boolean)
     */
    public void setDefaultData( boolean _fDefaultData )
    {
        fDefaultDataEnabled = _fDefaultData;
    }

    /**
     * Extracts a substring of maximal length _length, whose first symbol is
     * the _start-th one (1-based) of the entry field value. This method
     * operates like the SQR MID command.
     * @param _start Begin of string extraction as a number
     * @param _length Length of string extraction as a number
     * @return String Extracted substring
     */
    public String midString( int _start, int _length )
    {
        int endIndex;
        // 1-based and clipped at the end: on "ABCDEF", start 2 and length 3 give "BCD", and start
        // 5 and length 10 give "EF".
        if ( strFieldValue.length() < _start + _length - 1 )
        {
            endIndex = strFieldValue.length();
        }
        else
        {
            // A start below 1, a start more than one past the end, or a negative length throws
            // StringIndexOutOfBoundsException from substring.
            endIndex = _start + _length - 1;
        }

        // The positon of the first character is the value 1, not 0.
        return strFieldValue.substring( _start - 1, endIndex );
    }

    /**
     * Extracts a substring of maximal length _lengthStr, whose first symbol is
     * the _startStr-th one (1-based) of the entry field value. The arguments
     * are given as numeric strings. This method operates like the SQR MID
     * command.
     * @param _startStr Begin of string extraction as a number
     * @param _lengthStr Length of string extraction as a number
     * @return String Extracted substring
     */
    public String midString( String _startStr, String _lengthStr )
    {
        // Non-numeric arguments throw NumberFormatException. After parsing, the rules match
        // midString(int, int).
        int start = Integer.parseInt( _startStr );
        int len = Integer.parseInt( _lengthStr );
        int endIndex;
        if ( strFieldValue.length() < start + len - 1 )
        {
            endIndex = strFieldValue.length();
        }
        else
        {
            endIndex = start + len - 1;
        }

        // The positon of the first character is the value 1,not 0.
        return strFieldValue.substring( start - 1, endIndex );
    }

    /**
     * Adds the number given in _source to the first run of digits in the
     * entry field value. The value is left unchanged when it holds no digits.
     * @see IEntryField#addString(String)
     */
    public void addString( String _source )
    {
        // Only the first run of digits changes: "LOC007A" plus "5" gives "LOC12A", so leading
        // zeros are lost. A value without digits is left as is, and _source is then never parsed.
        Pattern p = Pattern.compile( "(\\d+)" );
        Matcher m = p.matcher( strFieldValue );
        if ( m.find() )
        {
            // Throws NumberFormatException for a non-numeric _source or a digit run beyond int
            // range. The sum can overflow silently. A negative result puts a minus sign in the
            // text, for example "A2" plus "-5" gives "A-3".
            String newVal = Integer
                    .toString( Integer.parseInt( m.group( 1 ) )
                            + Integer.parseInt( _source ) );
            // newVal holds only digits and an optional minus, so replaceFirst finds no group
            // references in it.
            setText( m.replaceFirst( newVal ) );
        }
    }

    /**
     * Always 0 for this widget.
     */
    public int executeVarValdt()
    {
        // Validation mechanism not supported; always succeeds.
        return 0;
    }

    /**
     * @see IWidgetActionValidator#executeDynVarConfig()
     */
    public void executeDynVarConfig()
    {
        // Variable validation not supported.
    }

    /*
     * (non-Javadoc)
     * @see com.belberen.mtf.foundation.presentation.ILabeledWidget#
     * setAssociatedLabel
     * (com.belberen.mtf.foundation.presentation.ILabel)
     */
    public void setAssociatedLabel( ILabel _widget )
    {
        // Set associated label
        labAssociated = _widget;
    }

    /*
     * (non-Javadoc)
     * @see com.belberen.mtf.foundation.presentation.ILabeledWidget#
     * getAssociatedLabel
     */
    public ILabel getAssociatedLabel()
    {
        // Return associated label
        return labAssociated;
    }

    /*
     * (non-Javadoc)
     * @see com.belberen.mtf.web.presentation.AWidget#setEnabled(boolean)
     */
    public void setEnabled( boolean _fEnabled )
    {
        // Pass through to superclass
        super.setEnabled( _fEnabled );

        // Check whether there is an associated label
        if ( labAssociated != null )
        {
            // Pass state of this entry field through to label
            labAssociated.setEnabled( _fEnabled );
        }
    }

    /*
     * (non-Javadoc)
     * @see com.belberen.mtf.web.presentation.AWidget#setVisible(boolean)
     */
    public void setVisible( boolean _fVisible )
    {
        // Pass through to superclass
        super.setVisible( _fVisible );

        // Check whether there is an associated label
        if ( labAssociated != null )
        {
            // Pass state of this entry field through to label
            labAssociated.setVisible( _fVisible );
        }
    }

    /*
     * @see
     * com.belberen.mtf.foundation.presentation.IEntryField#isEntryRequired()
     */
    public boolean isEntryRequired()
    {
        // Stored only; nothing in this class enforces it.
        return entryRequired;
    }

    /*
     * @see com.belberen.mtf.foundation.presentation.IEntryField#
     * setEntryRequired (boolean)
     */
    public void setEntryRequired( boolean isEntryRequired )
    {
        entryRequired = isEntryRequired;
    }

    /*
     * (non-Javadoc)
     * @see com.belberen.mtf.foundation.presentation.IEntryField#
     * setRefreshRequired(boolean)
     */
    public void setRefreshRequired( boolean needRefresh )
    {
    }

    /**
     * Callers must accept null; this widget has no translator.
     */
    public ITranslation getTranslator()
    {
        return null;
    }

    /** Constant representing the 'locked' attribute. */
    private static final QName QNM_ATT_LOCKED = new QName( "locked" );

    /** Constant representing the 'mask' attribute. */
    private static final QName QNM_ATT_MASK = new QName( "mask" );

    /** Constant representing the 'unreadable' attribute. */
    private static final QName QNM_ATT_UNREADABLE = new QName( "unreadable" );

    /** Constant representing the 'auto accept' attribute. */
    private static final QName QNM_ATT_AUTO_ACCEPT = new QName( "autoAccept" );

    /** Constant representing the 'max entry' attribute. */
    private static final QName QNM_ATT_MAX_ENTRY = new QName( "maxEntry" );

    /** Constant representing the 'entry field' element. */
    private static final QName QNM_ELEMENT_ENTRYFIELD = new QName(
            "entryField" );

    /** dataType attribute for the entryField. */
    private IEntryField.EMtfDataType efDataType;

    /**
     * Determines whether defaultData is enabled for the this object. When
     * enabled, contents of this object are not cleared when clear function is
     * called.
     */
    private boolean fDefaultDataEnabled;
    /*
     * (non-Javadoc)
     * @see
     * com.belberen.mtf.foundation.presentation.IEntryField#getGs1Value()
     */

    public String getGs1Value()
    {
        // GS1 is never enabled here, so there is no GS1 value.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.belberen.mtf.foundation.presentation.IEntryField#isGs1Enabled()
     */

    public boolean isGs1Enabled()
    {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.belberen.mtf.foundation.presentation.IEntryField#setGs1Enabled(boolean)
     */

    public void setGs1Enabled( boolean _fGs1Enabled )
    {

    }

    /*
     * (non-Javadoc)
     * @see com.belberen.mtf.foundation.presentation.IEntryField#
     * setFieldRightJust(boolean)
     */

    public void setFieldRightJust( boolean fieldRightJustify )
    {
    }

    /*
     * (non-Javadoc) com.belberen.mtf.foundation.presentation.IEntryField#
     * isFieldRightJust()
     */
    public final boolean isFieldRightJust()
    {
        return false;
    }

    /**
     * Class initialisation finishes before any instance exists, so the logger and the static block
     * below are ready before the constructor runs.
     */
    private static final Logger log = Logger.getLogger( CEntryField.class );

    /**
     * Settings for normalizeDataField, shared by all instances. With at least one integer and one
     * fraction digit, ".5" becomes "0.5" and "3.0" keeps its ".0". "12.50" becomes "12.5". The
     * default maximum of three fraction digits rounds "1.23456" to "1.235".
     */
    static
    {
        // Create pattern that will be used to verify whether a certain
        // numeric data field is really numerical in nature
        patNumeric = Pattern.compile( STR_REGEX_NUMERIC_PATTERN );

        // Create normal formatter instance for this class
        fmtNormalNumeric = NumberFormat.getNumberInstance();

        // Configure normal formatter to reformat doubles
        fmtNormalNumeric.setMinimumFractionDigits( 1 );
        // The decimal separator follows the default locale, so output may use a comma even though
        // the pattern accepts only a dot.
        fmtNormalNumeric.setMinimumIntegerDigits( 1 );
        // Without grouping, "1234.5" stays "1234.5" rather than gaining a thousands separator.
        fmtNormalNumeric.setGroupingUsed( false );
    }

    /**
     * No interaction is performed here; callers get null.
     */
    public IVirtualKey performInteraction() throws XFormAlreadyOnStack
    {
        return null;
    }

    /**
     * Returns null, not the given string.
     */
    public String preProcessCommandString( String commandString )
    {
        return null;
    }

    public int getWidth()
    {
        // This widget reports no width.
        return 0;
    }
}
