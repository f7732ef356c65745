package com.belberen.mtf.terminal.presentation;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.MtfInterruptedException;
import com.belberen.mtf.contract.terminal.ITerminalDriver;
import com.belberen.mtf.daemon.SDaemonBootstrapper;
import com.belberen.mtf.entities.CDynVarConfig;
import com.belberen.mtf.entities.CMcsFormConfig;
import com.belberen.mtf.entities.CVarDef;
import com.belberen.mtf.entities.CVarValdt;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.foundation.presentation.CTranslationResult;
import com.belberen.mtf.foundation.presentation.CVirtualKey;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.ILabel;
import com.belberen.mtf.foundation.presentation.ITranslation;
import com.belberen.mtf.foundation.presentation.IVirtualKey;
import com.belberen.mtf.foundation.presentation.IWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.mtf.session.IFrameworkSession;
import com.belberen.mtf.terminal.executive.CTerminalExecutive;
import com.belberen.mtf.util.BidiUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CEntryField extends ADataWidget implements IEntryField
{
    private static final Logger log = Logger.getLogger(CEntryField.class);

    private boolean entryRequired;
    private boolean fFieldRightJustify;
    private int diffCharIndex = 0;

    /** Stores the base value of the field (independent of display details) */
    private StringBuffer baseValue;

    private String displayValue;

    /** String to echo when the field is "unreadable" (password field) */
    private String strUnreadableEcho;

    /** Is this field input only? */
    private boolean fUnreadable;

    /** Will the simulated ITS_ACCEPT key actually do an ACCEPT and not just NEXT_FIELD? */
    private boolean fAutoAccept;

    private boolean fAutoTab;

    /** Maximum input length that may be typed into the field */
    private int cchMaxEntry;

    /** Display width (in columns) of the field */
    private int cchDisplayWidth;

    /** Maximum displayable width (in columns) of the field */
    private int cchMaxDisplay;

    /** For fields that use a mask, this is the extracted pattern used to validate user input */
    private Pattern patternMask;

    /** Original mask string, if any, associated with the field */
    private String strMask;

    /** Requested data type, if any */
    private EMtfDataType dataType;

    /** Indicates whether a field is defaulted or not */
    private boolean fDefaultDataEnabled;

    /** associated label**/
    private ILabel labAssociated;

    /** Translation between the code and the description of the value, if configured. */
    private ITranslation translator;

    private String lastCharDirection;

    /**
     * Instantiates a new entry field.
     *
     * @param _strWidgetId The unique identifier for this field
     * @param _container The immediate container that holds this field
     * @throws XInvalidArg Missing argument exception
     */
    public CEntryField(String _strWidgetId, IContainer _container)
            throws XInvalidArg, XInvalidRequest
    {
        super(_strWidgetId, _container.getDisplay(), _container);
        // The normalized id is used only for the resource lookups below; the superclass received
        // the id as passed in.
        _strWidgetId = getDisplay().getWidgetResourceProvider().normalizeWidgetId(_strWidgetId);

        // Suppress painting while the field is being initialized
        setRefreshRequired(false);

        // Default the mask to none
        patternMask = null;
        strMask = null;

        // Initialize primary values
        baseValue = new StringBuffer();
        displayValue = "";
        cchMaxEntry = -1;
        cchMaxDisplay = -1;
        lastCharDirection = ""; //$NON-NLS-1$

        fUnreadable = false;
        fAutoAccept = false;
        fAutoTab = false;
        entryRequired = false;

        // One echo character per entered character hides password input.
        strUnreadableEcho = STR_UNREADABLE_ECHO;

        // get the terminal type and store it
        String terminalType = ((CDisplay)getDisplay()).getConnection().getTerminalType();

        // Attempt to set unreadable (password) property
        try {
            // Only the exact lower-case string "true" sets these flags. A missing resource leaves
            // the default set above.
            if (getDisplay().getWidgetResourceProvider().fetchString(_strWidgetId,
                    "password").equals("true")) { //$NON-NLS-1$
                log.trace("Password flag set on field [" + _strWidgetId + "]"); //$NON-NLS-1$ //$NON-NLS-2$
                fUnreadable = true;
            }
        }
        catch (XMissingObject exignore) {
        }

        // Attempt to set auto-accept property
        try {
            if (getDisplay().getWidgetResourceProvider().fetchString(_strWidgetId,
                    "autoAccept").equals("true")) { //$NON-NLS-1$
                log.trace("VK_ACCEPT set to do an ACCEPT not a NEXT_FIELD [" + //$NON-NLS-1$
                        _strWidgetId + "]"); //$NON-NLS-1$
                fAutoAccept = true;
            }
        }
        catch (XMissingObject exignore) {
        }

        // Attempt to set auto-tab property
        try {
            if (getDisplay().getWidgetResourceProvider().fetchString(_strWidgetId,
                    "autoTab").equals("true")) { //$NON-NLS-1$
                fAutoTab = true;
                log.trace("autoTab property set to TRUE on [" + _strWidgetId + "] field"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        catch (XMissingObject exignore) {
        }

        // A non-numeric tab order is logged and ignored, leaving the tab index unchanged.
        try {
            setTabIndex(Integer.parseInt(getDisplay().getWidgetResourceProvider().fetchString(
                    _strWidgetId, "tabOrder")));
        }
        catch (XMissingObject exignore) {
        }
        catch (MtfInterruptedException e) {
            // Interruption must be caught before the general Exception clause, or it would be
            // logged and swallowed.
            throw e;
        }
        catch (Exception ex) {
            log.warn("Failed to set entry field tab order", ex); //$NON-NLS-1$
        }
        
        // Attempt to set mask property
        try {
            // An invalid mask is logged and the field keeps no mask.
            setMask(getDisplay().getWidgetResourceProvider().fetchString(_strWidgetId,
                    "mask"));
        }
        catch (XMissingObject exmissing) {
        }
        catch (MtfInterruptedException e) {
            throw e;
        }
        catch (Exception ex) {
            log.warn("Failed to set entry field mask", ex); //$NON-NLS-1$
        }
        
        try {
            if (getDisplay().getWidgetResourceProvider().fetchString(_strWidgetId,
                    "entryRequired").equals("true")) {
                setEntryRequired(true);
            }
        }
        catch (XMissingObject exmissing) {
        }
        catch (MtfInterruptedException e) {
            throw e;
        }
        catch (Exception ex) {
            log.warn("Failed to obtain value of required ", ex); //$NON-NLS-1$
        }

        // Attempt to set maximum input length if static value is supplied
        // else it will be defaulted to the default value i.e. 31. If
        // maxInpLen is
        // a variable then attempt to set it only if valid passed value
        // is obtained.
        String strLimit = ""; //$NON-NLS-1$
        // Limit and display width both start at 31. Digits-only values are used as they are, and
        // other values are resolved as named constants and used only when above zero.
        cchMaxEntry = CCH_DEFAULT_DISPLAY_WIDTH;
        strLimit = getWidgetResourceValue(_strWidgetId, "limit");

        if (strLimit == null || strLimit.length() == 0) {
            log.warn("Failed to set input limit on [" + getIdentifier() + "]"); //$NON-NLS-1$ //$NON-NLS-2$                
        }
        else {
            if (StringUtils.isNumeric(strLimit)) {
                setLimit(Integer.parseInt(strLimit));
            }
            else {
                int tempLimitVal = getNumericConstantValue(strLimit);
                if (tempLimitVal > 0) {
                    setLimit(tempLimitVal);
                }
            }
        }

        log.trace("Input Limit set to [" + getLimit() + "] for widget [" + _strWidgetId + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // Attempt to set the display width if a static value is supplied
        // else it will be defaulted to the default value i.e. 31. If
        // the display width is
        // a variable then attempt to set it only if valid passed value
        // is obtained.
        String strDspWid = ""; //$NON-NLS-1$
        // The display width lookup is keyed by the terminal type, so widths can differ per
        // terminal.
        cchDisplayWidth = CCH_DEFAULT_DISPLAY_WIDTH;
        strDspWid = getWidgetResourceValue(_strWidgetId, "displayWidth",
                terminalType);

        if (strDspWid == null || strDspWid.length() == 0) {
            // use default setting; do nothing
        }
        else {
            if (StringUtils.isNumeric(strDspWid)) {
                cchDisplayWidth = Integer.parseInt(strDspWid);
            }
            else {
                int tempDspWid = getNumericConstantValue(strDspWid);
                if (tempDspWid > 0) {
                    cchDisplayWidth = tempDspWid;
                }
            }
        }

        log.trace("Display Width set to [" + cchDisplayWidth + "] for widget [" + _strWidgetId + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // Attempt to set data type
        try {
            String strDataType = getDisplay().getWidgetResourceProvider().fetchString(_strWidgetId,
                    "dataType");
            // DOUBLE maps to FLOAT; LONG and SHORT map to INTEGER; any other or missing type means
            // STRING.
            if (strDataType.equalsIgnoreCase("BOOLEAN")) { //$NON-NLS-1$
                setDataType(EMtfDataType.BOOLEAN);
            }
            else if (strDataType.equalsIgnoreCase("FLOAT") || //$NON-NLS-1$
                strDataType.equalsIgnoreCase("DOUBLE")) { //$NON-NLS-1$
                setDataType(EMtfDataType.FLOAT);
            }
            else if (strDataType.equalsIgnoreCase("INTEGER") || //$NON-NLS-1$
                strDataType.equalsIgnoreCase("LONG") || //$NON-NLS-1$
                strDataType.equalsIgnoreCase("SHORT")) { //$NON-NLS-1$
                setDataType(EMtfDataType.INTEGER);
            }
            else {
                // There might be a case in which data type is other than above
                // strings, at this situation should set it to STRING type MTF
                // Entry fields have STRING as default data type
                setDataType(EMtfDataType.STRING);
            }
        }
        catch (XMissingObject exignore) {
            setDataType(EMtfDataType.STRING);
        }

        // The data type is settled at this point. The setText call below switches on it, and a
        // switch on a null enum throws NullPointerException. That call turns the empty text into
        // "0" for INTEGER and "0.000000" for FLOAT.
        log.trace("Data Type set to [" + getDataType().toString() + "] " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "for widget [" + _strWidgetId + "]"); //$NON-NLS-1$ //$NON-NLS-2$

        // Initialize the value of the entry field - don't trigger a refresh
        // until we process defaultData.
        setText(""); //$NON-NLS-1$
        setRefreshRequired(true);

        // Attempt to set the default data status
        try {
            // Only the value 1 enables default data; any other number disables it.
            int defData = getDisplay().getWidgetResourceProvider().fetchInteger(_strWidgetId,
                    "defaultData");

            if (defData == 1) {
                this.fDefaultDataEnabled = true;
                log.trace("Default Data is enabled for widget [" + _strWidgetId + "]"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else {
                this.fDefaultDataEnabled = false;
                log.trace("Default Data is disabled for widget [" + _strWidgetId + "]"); //$NON-NLS-1$ //$NON-NLS-2$
            }

        }
        catch (XMissingObject exignore) {
            this.fDefaultDataEnabled = false;
            log.trace("Default Data is disabled for widget [" + _strWidgetId + "]"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Attempt to set gs1 property
        String gs1 = getWidgetResourceValue(_strWidgetId,
                "gs1Enabled");
        if (gs1 != null && gs1.equals("true")) { //$NON-NLS-1$
            log.trace("Gs1 flag set on field [" + _strWidgetId + "]"); //$NON-NLS-1$ //$NON-NLS-2$                
            setGs1Enabled(true);
        }
        
        // check for right justification property
        boolean isRightJust = Boolean.parseBoolean(getTerminalExecutive()
                .getJustifyEntryFieldText());
        // Either the terminal-wide setting or the field's own setting turns on right
        // justification; neither can turn it off again here.
        boolean isFieldRightJust = Boolean.parseBoolean(getWidgetResourceValue(_strWidgetId,
                "rightJustifyEntryFieldText"));
        if (isFieldRightJust || isRightJust) {
            log.trace("rightJustify flag set on field [" + _strWidgetId + "]"); //$NON-NLS-1$ //$NON-NLS-2$                
            setFieldRightJust(true);
        }
    }

    /**
     * An EntryField mask is a specific regular expression 
     * that is used to validate user entry into the field.
     *
     * @return A regular expression the text value must match, or <code>null</code> if no mask
     */
    @Override
    public synchronized String getMask()
    {
        return strMask;
    }

    /**
     * Establishes a mask that will be used to validate the text of this entry
     * field.
     *
     * @param _strMask Regular expression <code>String</code> that the text of this entry field
     *            must match
     * @throws XInvalidArg Invalid argument passed
     * @throws XFailedRequest Operation failed
     */
    @Override
    public synchronized void setMask(String _strMask) throws XInvalidArg, XFailedRequest
    {
        // A null mask removes validation.
        if (_strMask == null) {
            patternMask = null;
            strMask = null;
        }
        else {
            try {
                // strMask is assigned only after compiling succeeds, so on a syntax error the
                // previous mask stays in force. Both fields are changed under the same lock
                // verifyAgainstMask uses.
                patternMask = Pattern.compile(_strMask);
                strMask = _strMask;
            }
            catch (PatternSyntaxException exsyntax) {
                throw new XInvalidArg(exsyntax, //
                        "Mask is not a valid regular expression for [" + getIdentifier() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            catch (Exception ex) {
                throw new XFailedRequest(ex, "Failed to create entry field mask from " + //$NON-NLS-1$
                        "regular expression for [" + getIdentifier() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    @Override
    public boolean isAutoAccept()
    {
        return fAutoAccept;
    }

    @Override
    public void setAutoAccept(boolean _fAutoAccept)
    {
        fAutoAccept = _fAutoAccept;
    }

    @Override
    public String getText()
    {
        return baseValue.toString();
    }

    @Override
    public void setText(String txtValue)
    {
        // Translation is requested only with a translator, a non-empty value and a form showing
        // translations; otherwise displayValue mirrors baseValue.
        if (translator != null && txtValue != null &&
            !txtValue.equals("") == true && getBaseForm(this).isTranslationDisplayed() == true) { //$NON-NLS-1$
            setText(txtValue, true);
        }
        else {
            setText(txtValue, false);
        }
    }

    /**
     * The stored text is normalized per type first. INTEGER: " 1.000 " becomes "1", "1.50" stays,
     * and empty becomes "0". FLOAT: "3" becomes "3.000000", "2.5" becomes "2.500000", longer
     * decimals are kept, and empty becomes "0.000000". BOOLEAN: TRUE, 1 or the yes character give
     * "1", anything else gives "0". TRUE and FALSE become "1" and "0" for the numeric types too.
     */
    private void setText(String txtValue, boolean needsTranslation)
    {

        String strText = txtValue;
        if (strText == null) {
            // null == empty string
            strText = ""; //$NON-NLS-1$
        }

        EMtfDataType wDataType = getDataType();

        switch (wDataType) {
            case INTEGER:
                strText = strText.trim();
                if (strText.equalsIgnoreCase("TRUE")) { //$NON-NLS-1$
                    strText = "1"; //$NON-NLS-1$
                }
                else if (strText.equalsIgnoreCase("FALSE")) { //$NON-NLS-1$
                    strText = "0"; //$NON-NLS-1$
                }
                else if (strText.equals("")) { //$NON-NLS-1$
                    strText = "0"; //$NON-NLS-1$
                }
                else {
                    // Get rid of a trailing decimal part made only of zeros.
                    // Ex. 1.000 changes to 1, while 1.67 and 1.05 won't change
                    strText = strText.replaceFirst("\\.[0]+$", ""); //$NON-NLS-1$
                }
                break;
            case FLOAT:
                strText = strText.trim();
                if (strText.equalsIgnoreCase("TRUE")) { //$NON-NLS-1$
                    strText = "1"; //$NON-NLS-1$
                }
                else if (strText.equalsIgnoreCase("FALSE")) { //$NON-NLS-1$
                    strText = "0"; //$NON-NLS-1$
                }
                else if (strText.equals("")) { //$NON-NLS-1$
                    strText = "0.000000"; //$NON-NLS-1$
                }
                else {
                    // Make sure text is a valid number
                    if (!strText.contains(CON_STR_DOT)) {
                        strText = strText + ".0"; //$NON-NLS-1$
                    }
                    // Pad the decimals with zeros up to six places
                    int decMaxPos = 6;
                    // A dot is guaranteed by the step above, so indexOf never returns -1 here.
                    int decCount = strText.substring(strText.indexOf('.') + 1).length();
                    int padZeroes = decMaxPos - decCount;
                    if (padZeroes > 0) {
                        strText = StringUtils.rightPad(strText, strText.length() + padZeroes, "0");
                    }
                }
                break;
            case BOOLEAN:
                strText = strText.trim();

                String newText = "0"; //$NON-NLS-1$
                if (strText.equalsIgnoreCase("TRUE") || strText.equalsIgnoreCase("1") || //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    strText.equalsIgnoreCase(getDisplay().getSession().getGlobalVar(
                            "Y_RESP_CHAR"))) { //$NON-NLS-1$
                    newText = "1"; //$NON-NLS-1$
                }
                strText = newText;

                break;
            default:
        }

        boolean onFieldChangeOkay = true;
        // The change validator runs only for a real change. If it or the mask refuses, baseValue
        // is left as it was without notice, but the width cache and layout are still invalidated
        // below.
        if (!baseValue.toString().equals(strText)) {
            if (!(this.validatedDelegate.onFieldChange(this, baseValue.toString(), strText))) {
                onFieldChangeOkay = false;
            }
        }
 
        if (onFieldChangeOkay == true) {
            if (verifyAgainstMask(strText)) {
                try {                           
                    // baseValue is replaced in both branches; the difference is only whether it is
                    // painted now. Focused fields are painted by their own edit loop.
                    if (isRefreshCandidate(strText)) {
                        baseValue = new StringBuffer(strText);
                        translateDisplayValue(needsTranslation);
                        refreshField(new StringBuffer(displayValue), 0, true);
                    }
                    else {
                        // Update solely the internal data store without screen refresh
                        baseValue = new StringBuffer(strText);
                        // This must follow the baseValue update because the display value is
                        // derived from it.
                        translateDisplayValue(needsTranslation);
                    }
                    
                    if (strText.isEmpty()) {
                    	log.trace("Text Value was set to an empty string for entry field" +
                        		" [" + getIdentifier() + "]");
                    }
                    else if (isUnreadable()) {
                    	log.trace("Text Value was set to [*****] for entry field" +
                                " [" + getIdentifier() + "]");                    	
                    }
                    else {
                    	log.trace("Text Value was set to [" + strText + "] for entry field" +
                    			" [" + getIdentifier() + "]");
                    }
                }
                catch (MtfInterruptedException e) {
                    // Interruption is rethrown before the general catch so it is not swallowed
                    // with other failures.
                    throw e;
                }
                catch (Exception ex) {
                    // No exceptions expected for setting the field value
                }
            }
        }
        // If the maximum width was stale, rebuild it next time or it can
        // lead to erratic layout behavior and repaints.
        cchMaxDisplay = -1;

        // Layout may have changed
        if (getContainer() != null) {
            ((AContainer)getContainer()).setLayoutStale(true);
        }
    }

    /**
     * Translates the base value stored in appropriate translation and
     * store it in entry field.
     * @param needsTranslation Tells whether translation is needed,
     *            regardless of form translation settings
     */
    private void translateDisplayValue(boolean needsTranslation)
    {
        ITranslation efTranslator = getTranslator();
        // If we have a translator, and we are changing values
        // (or explicitly told to get the translation)
        // we should apply a translation to the base value
        if (efTranslator != null && needsTranslation == true) {
            displayValue = efTranslator.getTranslation(baseValue.toString()).getTranslation();
        }
        else {
            displayValue = baseValue.toString();
        }

    }

    /**
     * Gets the translation from user's entry into the field.
     */
    private void translateUserInteraction() throws XFormAlreadyOnStack, NullPointerException,
            ClassNotFoundException, XInvalidState, XInvalidRequest, XInvalidArg, //
            XFailedRequest
    {
        ITranslation efTranslator = getTranslator();
        if (efTranslator != null) {
            // Allows for translation of the value to look up a translation value
            CTranslationResult values = efTranslator.getTranslationFromUserInteraction(baseValue
                    .toString());
            // The translator may replace what the user typed: baseValue becomes its base value.
            // The displayed text follows the form's translation setting.
            baseValue = new StringBuffer(values.getBase());
            displayValue = getBaseForm(this).isTranslationDisplayed() ? values.getTranslation()
                    : baseValue.toString();
        }
        else {
            displayValue = baseValue.toString();
        }
    }

    /**
     * Entry fields can only occupy a single height line.
     *
     * @return Always returns 1, the height of any entry field
     */
    @Override
    public int getHeight()
    {
        return 1;
    }

    /**
     * This toggles which value is displayed, if we have a translation
     */
    public void toggleDisplayValue()
    {
        // With translations shown but an empty base value, displayValue is left as it was.
        if (getBaseForm(this).isTranslationDisplayed() == true && baseValue.length() > 0) {
            translateDisplayValue(true);
        }
        else if (getBaseForm(this).isTranslationDisplayed() == false) {
            displayValue = baseValue.toString();
        }
    }

    /**
     * This sets the translation configuration
     * @param translCfg Translation configuration
     */
    public void setTranslationCfg(ITranslation translCfg)
    {
        this.translator = translCfg;
        if (translator != null && getBaseForm(this).isTranslationDisplayed() == true &&
            baseValue.length() > 0) {
            translateDisplayValue(true);
        }
    }

    /**
     * This getter fetches the translation configuration
     * @return Translation interface for the entry field
     */
    @Override
    public ITranslation getTranslator()
    {
        return this.translator;
    }

    @Override
    public int getLength()
    {
        return this.baseValue.length();
    }

    /**
     * All entry fields have some sort of maximum entry length. This could be
     * simply 31 characters, or it could represent just a subset of a field that
     * has been split for display.
     *
     * @return The maximum characters entered into this field
     */
    @Override
    public int getLimit()
    {
        return this.cchMaxEntry;
    }

    /**
     * Sets the maximum number of characters that can be typed into the field
     * interactively.
     *
     * @param _cchMaximum The greatest length, in characters, of text that can be entered
     */
    @Override
    public void setLimit(int _cchMaximum)
    {
        cchMaxEntry = _cchMaximum;
        // If the maximum width was stale, rebuild it next time or if both 
        //   entry limit and display width are set the maximum display width
        //   is incorrect.
        cchMaxDisplay = -1;
        // Layout may have changed
        if (getContainer() != null) {
            ((AContainer)getContainer()).setLayoutStale(true);
        }
    }

    /**
     * Add a new IWidgetActionValidators validator.
     *
     * @param _validator IWidgetActionValidator instance to add
     */
    @Override
    public void addWidgetAction(IWidgetActionValidator _validator) throws //
    XInvalidArg, XInvalidRequest
    {
        this.validatedDelegate.addWidgetAction(_validator);
    }

    /**
     * Returns all widget actions
     *
     * @return List of IWidgetActionValidator instances
     */
    @Override
    public List<IWidgetActionValidator> getWidgetActions()
    {
        return this.validatedDelegate.getWidgetActions();
    }

    /**
     * Remove specified validator from the validation list
     *
     * @param _validator IWidgetActionValidator instance to remove
     */
    @Override
    public void removeValidator(IWidgetActionValidator _validator) throws XInvalidArg, //
    XInvalidRequest
    {
        this.validatedDelegate.removeValidator(_validator);
    }

    /**
     * Entry fields can be constrained in the number of columns that are
     * displayed. This is useful when there is little screen space
     * and the field holds a very long value. The value returned
     * may be less than the value returned by {@link #getLimit()}.
     *
     * @return How wide, in character cells, is the field's visual presence
     */
    @Override
    public int getWidth()
    {
        // The width is cached in cchMaxDisplay and recomputed after setText or setLimit reset it
        // to -1. With limit 10, display width 31, a 40-column display and field column 20: min(10,
        // 31) = 10 and 40 - 20 + 1 = 21, so the width is 10. With limit 50 the result is min(31,
        // 21) = 21.
        if (cchMaxDisplay == -1) {
            // The limit could be less than the display width (e.g., a 10-character
            // limit field taking up 31-columns on a form -- the unsupplied
            // characters need to be underlined, but that is it)
            int cchDesiredDisplay = cchMaxEntry > 0 ? Math.min(cchMaxEntry, cchDisplayWidth)
                    : cchDisplayWidth;
 
            cchMaxDisplay = Math.min(cchDesiredDisplay, ((CDisplay)getDisplay()).getWidth() -
                                                        getAbsoluteColumn() + 1);            
        }
        return cchMaxDisplay;
    }

    /**
     * This does not reset cchMaxDisplay, so getWidth keeps its cached value until setText or
     * setLimit clears it.
     */
    public void setWidth(int _width)
    {
      this.cchDisplayWidth=_width;
    }
    
    /**
     * This field can refresh its image on the assigned display.
     */
    @Override
    public void refresh()
    {
        if (isRefreshRequired() == false) {
            return;
        }

        if (displayValue == null) {
            refreshField(null, 0, true);
        }
        else {
            diffCharIndex = getDiffCharIndex();
            // Refresh the screen image
            refreshField(new StringBuffer(displayValue), 0, true);
            
        }
    }

    /**
     * Paints the text value of this field.  The text value depends on whether
     * the field is set to refresh, if one is required,  as well as if a translation 
     * is setup for it.
     *
     * @param bufferValue Internal content value to display
     * @param beginIndex Index to start from
     * @param doRenderFullDisplayWidth If which to render the full display width
     */
    protected void refreshField(StringBuffer bufferValue, int beginIndex,
            boolean doRenderFullDisplayWidth)
    {
        // Retrieve reference to terminal executive so it can be used for
        // Debug purposes at various points of this method.
        CTerminalExecutive executive = getTerminalExecutive();

        StringBuffer strToRender = new StringBuffer();
        if (bufferValue != null) {
            strToRender = new StringBuffer(bufferValue.toString());
        }
        EMtfDataType wDataType = getDataType();

        switch (wDataType) {
            case BOOLEAN:
                // BOOLEAN values are shown as the session's yes or no character, not as 1 or 0.
                if (strToRender.toString().startsWith("1")) { //$NON-NLS-1$
                    strToRender = new StringBuffer(
                            getDisplay().getSession().getGlobalVar("Y_RESP_CHAR"));
                }
                else if (strToRender.toString().startsWith("0")) { //$NON-NLS-1$
                    strToRender = new StringBuffer(
                            getDisplay().getSession().getGlobalVar("N_RESP_CHAR"));
                }
                break;
            default:
        }

        String localeId = getDisplay().getSession().getGlobalVar("LOCALE_ID");
        // Right-to-left handling is never used for INTEGER or FLOAT, so numbers always read left
        // to right.
        boolean isRTL = BidiUtils.isRightToLeftBaseDirection(localeId) &&
            getDataType() != EMtfDataType.INTEGER && getDataType() != EMtfDataType.FLOAT;

        String value = ""; //$NON-NLS-1$
        char rtlCharArray[] = BidiUtils.reorderLogicalToVisual(strToRender.toString());

        int doubleWideCharCount = 0;
        // Without a value, or in right-to-left mode, no right-justified offset applies.
        if(bufferValue == null || isRTL){
            diffCharIndex = 0;    
        } 
        
        //Check to see if the field is a password or not
        //If it is NOT, then we will render the displayValue
        //Else, skip this so it doesn't mess with the diffCharIndex calculation
        if (!isUnreadable()) {
            //Get the value that the user wants to display
            if(isRTL){
               // Only the part from beginIndex on is kept: 8 characters with beginIndex 3 leave 5.
               char arrTemp[] = new char[rtlCharArray.length-beginIndex];
               for(int i = beginIndex; i < rtlCharArray.length; i++){
                   arrTemp[i-beginIndex] = rtlCharArray[i];
               }
               value = BidiUtils.reorderVisualToLogical(arrTemp);
               strToRender = new StringBuffer(value);
            }
            else  if (isFieldRightJust() && diffCharIndex > 0) {
                // Right-justified fields that overflow are painted from diffCharIndex, so their
                // last characters stay visible.
                value = strToRender.substring(diffCharIndex);
                
                //get double wide count in the value
                doubleWideCharCount = CMtfUtil.getDoubleWideCharCount(value);
                
                if (doubleWideCharCount > 0) {
                    strToRender = new StringBuffer(StringUtils.rightPad(
                            value, getWidth() - doubleWideCharCount, '_'));
                }
            }
            else {
                value = strToRender.substring(beginIndex);
                
                //get double wide count in the value
                doubleWideCharCount = CMtfUtil.getDoubleWideCharCount(value);
            } 
        }
        
        if (doubleWideCharCount > 0) {      
            // The text overflows the width in columns, so it is cut character by character. The
            // last column gets an underscore, or is filled by a character that ends exactly on it.
            if (doubleWideCharCount + value.length() >= getWidth() || diffCharIndex > 0) {
                StringBuffer tempVal = new StringBuffer();
                int totalColWidth = 0;
                int extraColumnsConsumed = 0;
                boolean isLastCharDoubleWide = false;
                char[] charsToRender = value.toCharArray();
                
                for (int i=0; i < charsToRender.length; i++) {  
                    char c = charsToRender[i];
                    
                    if (CMtfUtil.isDoubleWideChar(c)) {
                        isLastCharDoubleWide = true;
                        extraColumnsConsumed++;
                        totalColWidth += 2;
                    } 
                    else {
                        isLastCharDoubleWide = false;
                        totalColWidth++;
                    }           
                   
                    // we have exceeded the display width so truncate the strToRender
                    if (totalColWidth >= getWidth()) {                      
                        // if last character is double wide and needs a single space
                        // at rightmost column append the last character
                        if (doRenderFullDisplayWidth && totalColWidth == getWidth()) {
                            // In full-width mode a character that ends exactly on the last column
                            // is still shown.
                            strToRender = new StringBuffer(tempVal);
                            strToRender.append(Character.toString(c));
                            break;
                        }
                        
                        if (isLastCharDoubleWide) {
                            strToRender = new StringBuffer(StringUtils.rightPad(
                                    tempVal.toString(), getWidth() - extraColumnsConsumed, '_'));                   
                            if (CMtfUtil.getDisplayColumnCount(strToRender.toString(), 
                                    strToRender.length()) < getWidth()) {
                                strToRender.append('_');
                            }
                        }
                        else {
                            strToRender = new StringBuffer(tempVal);
                            strToRender.append('_');
                        }
                                               
                        break;
                    }               
                    tempVal.append(Character.toString(c));                  
                }           
                
            }
            else {
                // Each double-wide character takes two columns, so padding counts one character
                // less per such character. Width 10 with three double-wide and two single
                // characters pads to 7 characters, which is 6 + 4 = 10 columns.
                strToRender = new StringBuffer(StringUtils.rightPad(
                        value, getWidth() - doubleWideCharCount, '_'));
            }
        }
        else {
            // Defaults, normal screen render (no translation in place)
            int cchToRender = 0;
            // With 40 characters, beginIndex 35 and width 10, 5 characters are painted and padded
            // to 10 with underscores. A beginIndex past the end gives 0.
            cchToRender = Math.min(strToRender.length() - beginIndex, getWidth());
            //Checking cchtoRender after diffCharIndex and beginCharIndex
            //are updated . For eg - User input is more than the width of the
            //the field and he keeps pressing backspace
            if (cchToRender < 0) {
                cchToRender = 0;
            }

            // Password fields echo one character per entered character; the real text is never
            // painted.
            if(isRTL && isUnreadable()){
                strToRender = new StringBuffer(StringUtils.repeat(strUnreadableEcho, cchToRender));
            } 
            else if(!isRTL){
                int padSize = 0;
                // When the field is disabled, only the entered
                // characters are shown, without padding.
                if(isEnabled()){
                    // Enabled fields are padded with underscores to the full width; disabled ones
                    // show just their characters.
                    padSize = getWidth();                    
                }
                else{
                    padSize = cchToRender;
                }
                if (isUnreadable()) {
                    strToRender = new StringBuffer(StringUtils.rightPad(
                            StringUtils.repeat(strUnreadableEcho, cchToRender),
                            padSize, '_'));
                } else {
                    if(diffCharIndex > 0 && isFieldRightJust()) { 
                        strToRender = new StringBuffer(StringUtils.rightPad(
                                strToRender.substring(diffCharIndex,diffCharIndex + cchToRender),
                                padSize, '_'));                        
                    }
                    else {
                        strToRender = new StringBuffer(StringUtils.rightPad(
                                strToRender.substring(beginIndex, beginIndex + cchToRender),
                                padSize, '_'));                        
                    }
                }
            }
        }
        // Render location of the field on the form by drawing its image
        // at the absolute (X,Y) coordinates supplied at construction time.
        // As these fields are updated on the screen, there must be a means
        // for the user to locate the cursor of interaction on the form
        // when no filled out entry fields indicate the insertion point.
        try {
            ((CDisplay)getDisplay()).lockTerminal();
            ITerminalDriver tio = ((CDisplay)getDisplay()).getTerminal();

            // The cursor is stored and restored around painting so the user's insertion point is
            // not moved.
            tio.storeCursor();

            // Render a debug marker on the left side of the field around
            // the bottom of the terminal screen
            int row = 0;
            int col = 0;
            // Only the focused field displays the debug message
            if (hasFocus()) {
                if (executive != null) {
                    row = executive.getDebugRow();
                    col = executive.getDebugCol();
                }

                // The debug marker is painted only on the focused field, only when the executive
                // supplies positive coordinates, and only when the row is at or past the
                // terminal's last row.
                if (row > 0 && col > 0)
                {
                    if ((row >= tio.getRows()) && (col >= 0) && (col <= tio.getColumns())) {
                        displayDebugMessage(row, col, tio);
                    }
                    else {
                        log.error("Extracted Row,Column values are falling with in the form boundaries"); //$NON-NLS-1$
                    }
                }
            }
            // Render the field itself to the screen
            row = getAbsoluteRow();
            col = getAbsoluteColumn();
            if (doubleWideCharCount > 0) {
                tio.setCursor(row, col);
                // With double-wide characters the whole width is blanked first, so no half
                // characters from the previous paint remain.
                tio.write(StringUtils.repeat(" ", getWidth()));
            }
            tio.setCursor(row, col);

            if (isEnabled() == true) {
                tio.setUnderlined(true);
            }
            else {
                // Disabled text read as black
                tio.setUnderlined(false);
            }

            if (hasFocus() == true) {
                tio.inverseBackground();
            }

            char c[] = BidiUtils.reorderLogicalToVisual(strToRender.toString());
            
            if (isRTL && isEnabled()) {
                col = getWidth() - 1 + getAbsoluteColumn();
                // Right-to-left cells are painted from the right edge leftward, one per position
                // up to cchMaxDisplay, with underscores past the text.
                for (int i = 0; i < cchMaxDisplay; i++) {
                    tio.setCursor(row, col);

                    if (hasFocus() == true) {
                        tio.inverseBackground();
                    }

                    if (isEnabled() == true) {
                        tio.setUnderlined(true);
                    }
                    else {
                        // Disabled text read as black
                        tio.setUnderlined(false);
                    }

                    if (i >= c.length) {
                        tio.write('_');
                    }
                    else {
                        tio.write(Character.toString(c[i]));
                    }
                    col--;
                }
            }
            else {
                // A value of blanks only is not written, so just the trailing spaces below are
                // output.
                if (!strToRender.toString().trim().isEmpty()) {
                    tio.write(strToRender.toString());
                }
                // StringUtils.repeat returns an empty string for a count of 0 or less, so text
                // filling the width gets no trailing spaces.
                tio.write(StringUtils.repeat(" ", getWidth() -  strToRender.length()));
            }

            tio.setUnderlined(false);
            if (hasFocus() == true) {
                tio.resetBackground();
            }
            tio.restoreCursor();
            tio.flush();
            
            //update terminal text manager with the text being rendered
            captureRenderedText(row, col, strToRender.toString());            
        }
        finally {
            ((CDisplay)getDisplay()).unlockTerminal();
        }
    }

    /**
     * This method checks the possibility, if this particular
     * entry field is to be refreshed optimally and renders the entry field 
     * with updated data. The differential is calculated by checking 
     * @see java.lang.String#equals(Object)
     * 
     * @param text The new text/data to be binded to the entry field
     * @return True , if the entry field can be refreshed optimally else false.
     */
    
    private boolean isRefreshCandidate(String text) {
        if (null == text ) {
            return false;
        }       
        // When width or translation makes the shown text differ from the base value, a partial
        // refresh cannot be used.
        if (baseValue != null && (!baseValue.toString().isEmpty()) && 
        		displayValue != null && (!displayValue.isEmpty()) &&
        		!(baseValue.toString().equals(displayValue))) { //In instances where width is limiting those data can be different
            // Full refresh
        	return false;
        }
        
        // Painting is only done for a visible, unfocused field on the visible form at the top of
        // the stack.
        IForm frm = getBaseForm(this);
        
        if (null == frm) {
            return false;
        }
        // No optimal refresh when the text does not change
        if((text.isEmpty() && (!text.isEmpty() || baseValue.toString().isEmpty())) ||
            text.equals(baseValue.toString())) {
            // The first clause holds only when both the new text and baseValue are empty, so an
            // unchanged value never takes the optimal path.
            return false;
        }
        // Nor when the field is focused, hidden or not on the current form
        if(hasFocus() || (!(isVisible())) || (!(isRefreshRequired())) 
                || (!(frm.isVisible()))
                || (!(frm.getIdentifier().equals(getDisplay()
                        .getCurrentFormOnStack().getIdentifier()))))
           return false;
        else
            return true;
}


    /**
     * The form id is written upper case at column offset 2 and the field id lower case at offset
     * 30, after erasing the line.
     */
    private void displayDebugMessage(int rowPosition, int columnPosition, ITerminalDriver tio)
    {
        // Writes the form id and, further right, the field id
        tio.setCursor(rowPosition, columnPosition + 2);
        tio.eraseLine();
        tio.write("Form: " + getDisplay().getCurrentFormOnStack().getUniqueId().toUpperCase()); //$NON-NLS-1$
        tio.setCursor(rowPosition, columnPosition + 30);
        tio.write("Field: " + getUniqueId().toLowerCase()); //$NON-NLS-1$
    }

    /**
     * Lets the user edit the field by processing keystrokes until a
     * keystroke that leaves the field is entered.
     *
     * @return Current Virtual Key from the this field
     */
    @Override
    public IVirtualKey performInteraction() throws XFormAlreadyOnStack, //
    ClassNotFoundException, NullPointerException, XInvalidState, XInvalidRequest, //
    XInvalidArg, XFailedRequest
    {
        // The field is painted before entry validation, so the user sees it even when the
        // validator refuses entry.
        refresh();

        log.trace("<OnFieldEntry Action> Executing for widget - " + getIdentifier());

        // All entry fields permit the the entry field handling mechanism to
        // interject and send back a logical flow key (e.g., VK_END)
        // to potentially replace the keystroke entered while in the field.
        if (this.validatedDelegate.onFieldEntry(this) == false) {
            // A refusing onFieldEntry validator skips editing entirely and hands VKID_NONE back.
            return new CVirtualKey("VKID_NONE");
        }

        // A disabled field cannot be edited; move on to the next field
        if (isEnabled() == false) {
            // The entry validator still runs for disabled fields before they are skipped.
            return CVirtualKey.VK_NEXT_FIELD;
        }
        try {
            ((CDisplay)getDisplay()).lockTerminal();
            ITerminalDriver tio = ((CDisplay)getDisplay()).getTerminal();
            // Save the cursor position
            tio.storeCursor();

            // Makes a copy of the field's original value so user interaction
            //   can be undone (via backout and forward char entry)
            StringBuffer editBuffer = new StringBuffer();
            // A non-positive capacity is ignored by ensureCapacity, so cchMaxDisplay being -1 here
            // is harmless.
            editBuffer.ensureCapacity((cchMaxEntry > 0) ? cchMaxEntry : cchMaxDisplay);
            editBuffer.append(baseValue);
            
            // GS1 input is collected afresh for every interaction; getGs1Value returns only what
            // was typed during the last one.
            gs1Value = "";

            // Indicates where in the edit buffer the insertion point is.
            int editCharIndex = 0;
            int beginCharIndex = 0;
            IVirtualKey vk = null;
            boolean doRenderFullDisplayWidth = false;

            String localeId = getDisplay().getSession().getGlobalVar("LOCALE_ID");
            boolean isRTL = BidiUtils.isRightToLeftBaseDirection(localeId) &&
                getDataType() != EMtfDataType.INTEGER && getDataType() != EMtfDataType.FLOAT;
            boolean displayReplacedBaseValue = false;
            int endPosition = 0;
            boolean isDirectionalChar = false;
            // maxFldDspCol is the offset of the last display column. For a width-10 field at
            // column 5 the left-to-right cursor runs over columns 5 to 14 and maxCol is 14. In
            // right-to-left mode the cursor starts at 14 and maxCol is 5.
            int maxFldDspCol = getWidth() - 1;
            char charsToRender[] = isRTL ?  BidiUtils.reorderLogicalToVisual(displayValue) : displayValue.toCharArray();
            int maxCol = 0;
            if (isRTL) {
                maxCol = getAbsoluteColumn();
            }
            else{
                maxCol = getAbsoluteColumn() + maxFldDspCol;
            }
            int col = 0;
            if (isRTL) {
                col = getAbsoluteColumn() + maxFldDspCol;
            }
            else{
                col = getAbsoluteColumn();
            }  
            int row = getAbsoluteRow();
            boolean fNeedRefresh = false;
            // The loop runs until some branch leaves a non-null vk; every branch that consumes a
            // key clears vk to keep editing.
            while (vk == null) {

                if (fNeedRefresh) {
                    if (displayValue == null) {
                        refreshField(null,beginCharIndex, doRenderFullDisplayWidth);    
                    }
                    else{
                        refreshField(new StringBuffer(displayValue),beginCharIndex,
                                doRenderFullDisplayWidth);
                    }
                    
                    fNeedRefresh = false;
                }
                
                doRenderFullDisplayWidth = false;

                // Leading blank lines can present themselves especially if there
                // are many fields with a word-wrap value on them (e.g., multiple
                // item addresses or lengthy transaction types)
                if (charsToRender.length == 0) {
                    // With an empty buffer the insertion point is forced to the start, whatever
                    // movement keys did before.
                    editCharIndex = 0;
                }

                tio.setCursor(row, col);

                CKeyEvent keyEvent = null;
                // The terminal is unlocked only while waiting for a key and is locked again in
                // finally, so other painters can use it between keystrokes. The outer finally
                // releases the lock on every exit from this method.
                try {
                    ((CDisplay)getDisplay()).unlockTerminal();

                    if (isUnreadable()) {
                        keyEvent = ((CForm)((AContainer)getContainer()).getInputForm())
                                .getKeyEvent(false);
                    }
                    else {
                        keyEvent = ((CForm)((AContainer)getContainer()).getInputForm())
                                .getKeyEvent();
                    }
                }
                finally {
                    ((CDisplay)getDisplay()).lockTerminal();

                }

                int nKeyInput = keyEvent.getKey();
                vk = keyEvent.getPhysicalVirtualKey();

                // A timeout leaves vk non-null, so this continue ends the loop and the
                // VKID_TIMEOUT key is returned to the caller rather than waiting for another
                // keystroke.
                if (vk != null && vk.getVirtualKeyId().equals("VKID_TIMEOUT")) {
                    continue;
                }

                endPosition = 0;
                if (isRTL) {
                    endPosition = BidiUtils.getEditCharIndex(charsToRender);
                }
                if (vk != null && (vk.getVirtualKeyId().equals("VKID_RIGHT") || 
                        vk.getVirtualKeyId().equals("VKID_LEFT"))) {
                    isDirectionalChar = true;
                }
                else {
                    isDirectionalChar = false;
                }

                char chEntry = (char)0;
                IVirtualKey vkLogical = null;
                if (vk != null) {
                    // Interpret the physical keystroke that is returned from
                    // translation to the VKID_LOGICAL_ family of logical
                    // keystrokes used for the internals of the entry
                    // field character processing
                    if (vk.getVirtualKeyId().equals("VKID_ENTER")
                            || vk.getVirtualKeyId().equals("VKID_TAB")
                            || vk.getVirtualKeyId().equals("VKID_DOWN")) {

                        // The entry-required check covers only these three keys. Keys translated
                        // to other logical flows leave the field without it.
                        if (isEntryRequired() && editBuffer.toString().trim().isEmpty()) {
                            getBaseForm(this).displayMessage("RDT_ENTREQ");
                            vk = null;
                            // Clearing vk keeps the loop running, so the user stays in the field
                            // after the message. Only ENTER, TAB and DOWN are checked here, and a
                            // value of spaces only counts as empty.
                            continue;
                        }
                                                                       
                        // Return that physical keystroke to the upper layers too
                        log.trace("Entry field translating " + vk.getVirtualKeyId() + " to " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            CVirtualKey.VK_NEXT_FIELD.getVirtualKeyId());
                        vkLogical = CVirtualKey.VK_NEXT_FIELD;
                    }
                    else
                    // Y and N keys are entered as characters
                    if (vk.getVirtualKeyId().equals("y")) {
                        // A modifier mask of exactly 1 gives the upper-case letter; any other mask
                        // gives lower case.
                        if (vk.getStateModifierMask() == 1) {
                            chEntry = 'Y';
                        }
                        else {
                            chEntry = 'y';
                        }
                    }
                    else
                    if (vk.getVirtualKeyId().equals("n")) {
                        if (vk.getStateModifierMask() == 1) {
                            chEntry = 'N';
                        }
                        else {
                            chEntry = 'n';
                        }
                    }
                    else {
                        // DO the XLAT
                        vkLogical = getDisplay().translatePhysicalToLogical(vk);
                    }
                }
                else {
                    // This is how kanji text strings show as a string of
                    // rightmost characters in the terminal simulator since
                    // they are coming across in blocks of characters not
                    // singly.
                    chEntry = (char)nKeyInput;
                }
                
                //Check if GS1 is enabled on the field and capture appropriate keystrokes
                if (isGs1Enabled() && vk == null) {
                    // With GS1 enabled, raw characters are accumulated, as are y, n and space,
                    // which arrive as virtual keys. Other virtual keys are not recorded, and
                    // gs1Value is reset at the start of each interaction.
                    gs1Value = gs1Value + chEntry;
                  
                    log.trace("GS1 value is: " + gs1Value);
                }
                
                else if (isGs1Enabled() && vk != null) {
                    if (Character.toUpperCase(chEntry) == 'N' || Character.toUpperCase(chEntry) == 'Y') {
                        gs1Value = gs1Value + chEntry;
                        
                        log.trace("GS1 value is: " + gs1Value);
                    }
                 
                    else if (vk.getVirtualKeyId().equals("VKID_SPACE")) {
                        gs1Value = gs1Value + ' ';
                        
                        log.trace("GS1 value is: " + gs1Value);
                    }

                }
                     
                // On the first edit, the edit buffer is replaced by the displayed value,
                // so that editing starts from what is actually shown in the field.
                if (!displayReplacedBaseValue
                    && ((chEntry != (char)0) || (vkLogical
                            .getVirtualKeyId().equals("VKID_LOGICAL_DELETE_CURRENT_CHAR"))
                        || (vkLogical.getVirtualKeyId()
                                .equals("VKID_LOGICAL_DELETE_PREV_CHAR"))
                        || (vkLogical.getVirtualKeyId()
                                .equals("VKID_SPACE")))) {

                    // This runs at most once per interaction, on the first key that changes
                    // content: a typed character, delete, backspace or space. From then on editing
                    // starts from the displayed (possibly translated) text instead of baseValue.
                    // Because of the short-circuit, vkLogical is only read when no character was
                    // typed.
                    displayReplacedBaseValue = true;
                    editBuffer = new StringBuffer(displayValue);
                    log.trace("EditBuffer = [" + editBuffer.toString() + "] " +
                            "was replaced by DisplayValue = " +
                            "[" + displayValue + "]");
                }

                if (chEntry != (char)0) {
                    // No matter what, the physical key is held
                    vk = null;
                    if (Character.isISOControl(chEntry)) {
                        log.trace("Skipping control character [" + Integer.toHexString(nKeyInput) + //$NON-NLS-1$
                            "]"); //$NON-NLS-1$
                    }
                    else {
                        // Max input defined?  Limit the buffer
                        if (cchMaxEntry >= 0 && editCharIndex >= cchMaxEntry) {
                            // The limit counts cursor positions, not buffer length. With limit 5,
                            // only indexes 0 to 4 accept input, and a negative limit means no
                            // limit.
                            log.trace("Cannot insert character [" + chEntry + //$NON-NLS-1$
                                "] - reached field's buffer limit!"); //$NON-NLS-1$
                        }
                        else {
                            
                            char lastChar = (char)0;
                            
                            if (isUnreadable()) {
                                log.trace("Inserting character [*]" + //$NON-NLS-1$
                                        " into buffer of length [" + editBuffer.length() + "]");
                            }
                            else {
                                log.trace("Inserting character [" + chEntry + //$NON-NLS-1$
                                        "] into buffer of length [" + editBuffer.length() + "]");
                            }

                            // Pure entry field
                            // Insert the character entered (maybe it's a double-byte
                            //   Kanji string) and update the edit count if necessary
                            StringBuffer valdtBuffer = new StringBuffer(editBuffer.toString());
                            // In left-to-right mode a cursor past the last character appends.
                            // Otherwise the character at the cursor is overwritten, which is why
                            // doRenderFullDisplayWidth is set below.
                            if (!isRTL && editCharIndex  > valdtBuffer.length() - 1) {
                                valdtBuffer.append(chEntry);
                            }
                            else if (isRTL && editCharIndex == endPosition &&
                                    (charsToRender.length <= cchMaxEntry || 
                                    BidiUtils.isRightToLeftChar(charsToRender[editCharIndex]))) {
                                
                                valdtBuffer.append(chEntry);
                            }
                            else {
                                if (isRTL) {
                                    char tempChars[] = charsToRender;
                                    // tempChars is the same array as charsToRender, so this
                                    // overwrite also changes charsToRender before validation runs.
                                    tempChars[editCharIndex] = chEntry;
                                    String tempStr = BidiUtils.reorderVisualToLogical(tempChars);
                                    valdtBuffer = new StringBuffer(tempStr);
                                }
                                else {
                                    lastChar = valdtBuffer.charAt(editCharIndex);
                                    // When a FLOAT cursor sits on the dot and a non-dot is typed,
                                    // the character is inserted before the dot instead of
                                    // replacing it. With "12.50" and the cursor on the dot, typing
                                    // 3 gives "123.50". Typing a dot over the dot simply
                                    // overwrites it.
                                    if (getDataType() == EMtfDataType.FLOAT &&
                                        String.valueOf(valdtBuffer.charAt(editCharIndex)).equals( //$NON-NLS-1$
                                                CON_STR_DOT) &&
                                        !String.valueOf(chEntry).equals(CON_STR_DOT)) { //$NON-NLS-1$
                                        valdtBuffer.insert(editCharIndex, chEntry);
                                    }
                                    else {
                                        valdtBuffer.setCharAt(editCharIndex, chEntry);
                                    }                                    
                                }
                                doRenderFullDisplayWidth = true;
                            }
                            

                            // Each keystroke validates the whole candidate buffer with matches(),
                            // so a mask must also accept every partial value passed through while
                            // typing. For example, \d{3} refuses the first digit, while \d{0,3}
                            // accepts it.
                            if ((!verifyDataTypeValue(valdtBuffer.toString())) ||
                                (!verifyAgainstMask(valdtBuffer.toString()))) {
                                log.trace("Change not allowed by onFieldChange() validator."); //$NON-NLS-1$
                                // vk was cleared above, so a refused character is dropped and the
                                // loop waits for the next key with editBuffer unchanged.
                                continue;
                            }

                            editBuffer = valdtBuffer;
                            charsToRender = isRTL ?  BidiUtils.reorderLogicalToVisual(editBuffer.toString()) : 
                                editBuffer.toString().toCharArray();
                            // Paint the new set of characters up to the limit of the display width -
                            //   including possibly using a translation in the final painting
                            setText(editBuffer.toString(), false);

                            // dont undo editBuffer until its painted
                            fNeedRefresh = true;

                            // Check to see if the maximum length has been reached
                            if (cchMaxEntry >= 0 && editCharIndex + 1 >= cchMaxEntry) {
                                // Reached when the character just typed filled the last allowed
                                // position: with limit 4, typing at index 3 gives 3 + 1 >= 4.
                                // Without auto-tab the cursor stays on that last position, because
                                // no NEXT_CHAR is issued.
                                if (fAutoTab == true) {
                                    // Auto tab enabled. Move to the next field now
                                    //   that we are done entering the info.
                                    log.trace("<AUTO-TAB_ENABLED> *** Moving to the next " + //$NON-NLS-1$
                                        "field on the form ***"); //$NON-NLS-1$
                                    vkLogical = CVirtualKey.VK_NEXT_FIELD;
                                }
                                // A double-wide character replaced a single-wide one:
                                // scroll the view by one
                                else if (!CMtfUtil.isDoubleWideChar(lastChar)
                                    && CMtfUtil.isDoubleWideChar(nKeyInput)) {
                                    // A double-wide character replacing a single-wide one at the
                                    // limit needs one more column. The view is shifted one
                                    // character left and the cursor one column back.
                                    beginCharIndex = beginCharIndex+1;
                                    --col;
                                }
                            }
                            else {
                                vkLogical = CVirtualKey.VK_NEXT_CHAR;
                            }
                                                    
                        }
                    }
                }
                if (vkLogical != null) {

                    // Legit form flow keystroke
                    if (vkLogical.getVirtualKeyId().equals("VKID_NONE")) {
                        // A logical VKID_NONE leaves vk as the physical key, which ends the loop
                        // and is returned.
                        log.trace("Entry field passing on " + vk.getVirtualKeyId()); //$NON-NLS-1$

                    }
                    else {
                        log.trace("Entry field consuming " + vkLogical.getVirtualKeyId()); //$NON-NLS-1$

                        if (vkLogical.getVirtualKeyId()
                                .equals("VKID_LOGICAL_FIELD_START")) {
                            vk = null;
                            editCharIndex = 0;
                            beginCharIndex = 0;
                            col = isRTL ? getAbsoluteColumn() + maxFldDspCol : getAbsoluteColumn();
                            if (!isRTL && isFieldRightJust()) {
                                diffCharIndex = beginCharIndex;
                            }
                            fNeedRefresh = true;
                        }
                        else if (vkLogical.getVirtualKeyId()
                                .equals("VKID_LOGICAL_FIELD_END")) {
                            vk = null;
                            editCharIndex = charsToRender.length - 1;
                            if (!isRTL && editCharIndex >= 0) {
                                String strRender = new String(charsToRender);
                                while (CMtfUtil.getDisplayColumnCount(strRender, beginCharIndex,
                                        editCharIndex) > maxFldDspCol) {
                                    beginCharIndex++;
                                }
                                col = getAbsoluteColumn() + CMtfUtil.getDisplayColumnCount(
                                        strRender, beginCharIndex, editCharIndex);
                                if (isFieldRightJust()) {
                                    diffCharIndex = beginCharIndex;
                                }
                            }
                            fNeedRefresh = true;
                        }
                        else if (vkLogical.getVirtualKeyId()
                                .equals("VKID_LOGICAL_NEXT_CHAR")) {

                            // Don't do any more work if another character would exceed the display
                            // buffer limit
                            vk = null;
                            // In left-to-right mode the cursor may stand one past the last
                            // character, which is the append position, but no further.
                            if (!isRTL && editCharIndex >= charsToRender.length || 
                                    isRTL && charsToRender.length > 0 && isDirectionalChar && 
                                    (editCharIndex >= charsToRender.length ||
                                    !BidiUtils.isRightToLeftChar(charsToRender[editCharIndex]) && 
                                    editCharIndex <= 0)) {
                                log.trace("Cannot move to next char - reached end of edit buffer."); //$NON-NLS-1$
                                continue;
                            }
                            else if (isRTL && isDirectionalChar && charsToRender.length == 0) {
                                log.trace("Cannot move to next char - reached end of edit buffer."); //$NON-NLS-1$
                                continue;
                            }
                            else if (isRTL && (BidiUtils.isRightToLeftChar(chEntry) || 
                                    (BidiUtils.isRightToLeftChar(charsToRender[editCharIndex]) && 
                                    isDirectionalChar))) {
                                if (col == maxCol) {
                                    beginCharIndex++;
                                }
                                // End of RTL Chars
                                if (!isDirectionalChar && editCharIndex == endPosition) {
                                    endPosition = BidiUtils.getEditCharIndex(charsToRender);
                                    if (charsToRender.length >= maxFldDspCol && 
                                            lastCharDirection.equals("LTR")) {
                                        col = maxCol;
                                        beginCharIndex = charsToRender.length - maxFldDspCol;
                                    }
                                    else if (col > maxCol) {
                                        col = col - (endPosition - editCharIndex);
                                    }
                                    editCharIndex = endPosition;
                                    lastCharDirection = "RTL";
                                }
                                else {
                                    if (col > maxCol) {
                                        col--;
                                    }
                                    editCharIndex++;
                                }
                            }
                            else {
                                // Enter X and move on
                                // Physically move the cursor including double-wide characters
                                // that move possibly +2 columns
                                if ((!isRTL && col < maxCol) || isRTL) {
                                    // A double-wide character under the cursor moves it two
                                    // columns, capped at the last display column.
                                    if (!isRTL && CMtfUtil.isDoubleWideChar(charsToRender[editCharIndex])) {
                                        col = Math.min(col + 2, maxCol);
                                    }
                                    else if (!isRTL) {
                                        col++;
                                    }
                                    else if (isRTL && isDirectionalChar) {
                                        if (col >= (getAbsoluteColumn() + maxFldDspCol)) {
                                            beginCharIndex--;
                                            col--;
                                        }
                                        col++;
                                        editCharIndex--;
                                    }
                                    else if (isRTL) {
                                        if (endPosition != editCharIndex) {
                                            if (col >= (getAbsoluteColumn() + maxFldDspCol)) {
                                                beginCharIndex--;
                                                col--;
                                            }
                                            editCharIndex--;
                                            col++;
                                        }
                                        else {
                                            lastCharDirection = "LTR";
                                            endPosition = BidiUtils.getEditCharIndex(charsToRender);
                                        }
                                        
                                    }
                                }

                                // At present position point at successive character
                                if (!isRTL) {
                                    editCharIndex++;
                                }
                                // Check to scroll the entry field contents so character cursor
                                // stays at the position 1 in from the maximum character col
                                if (!isRTL && col >= maxCol) {                                    
                                    // Scrolling is needed once the columns from beginCharIndex to
                                    // the cursor exceed maxFldDspCol. With width 10 that is 9, so
                                    // the tenth column always stays free for the cursor.
                                    int colCount = CMtfUtil.getDisplayColumnCount(
                                            new String(charsToRender), beginCharIndex, 
                                            editCharIndex);
                                    //If this condition is met then the field length has exceeded it's display width.
                                    if (colCount > maxFldDspCol) {
                                        if (!(CMtfUtil.containsDoubleWideChar(new String(charsToRender)))) {
                                            // No double wide
                                            beginCharIndex++;
                                        }
                                        else {
                                            // If there are double wide chars
                                            // figure out count
                                            int count = CMtfUtil.getDisplayColumnCount(new String(
                                                    charsToRender), beginCharIndex, editCharIndex);
                                            //If this condition is met then the field length has exceeded it's display width.
                                            if (count > maxFldDspCol) {
                                                // An overflow of exactly two columns comes from one
                                                // double-wide character, so two characters are
                                                // skipped to bring it back into view.
                                                if (count - maxFldDspCol == 2) {
                                                    beginCharIndex += 2;
                                                }
                                                else {
                                                    beginCharIndex++;
                                                }
                                            }
                                        }
                                        if (isFieldRightJust()) {
                                            // For right-justified fields diffCharIndex mirrors
                                            // beginCharIndex, because refreshField paints from
                                            // diffCharIndex in that mode.
                                            diffCharIndex = beginCharIndex;
                                        } 
                                        if (col >= maxCol && CMtfUtil.getDisplayColumnCount(new String(
                                            charsToRender), beginCharIndex, editCharIndex) < maxFldDspCol) {
                                            col--;
                                        }
                                    }
                                }
                            }

                            // The whole line needs repainting
                            fNeedRefresh = true;
                            // Cursor movement, as opposed to a typed character, repaints the full
                            // display width so stale underscores or half double-wide cells are
                            // cleared.
                            if (chEntry == (char)0) {
                                doRenderFullDisplayWidth = true;
                            }
                        }

                        else if (vkLogical.getVirtualKeyId()
                                .equals("VKID_LOGICAL_PREV_CHAR")) {
                            vk = null;
                            // beginning of edit buffer detection
                            if (!isRTL && editCharIndex == 0  ||
                                    charsToRender.length > 0 && 
                                    editCharIndex < charsToRender.length && isRTL && isDirectionalChar  &&
                                    ((editCharIndex <= 0 && BidiUtils.isRightToLeftChar(charsToRender[editCharIndex])) ||
                                    (editCharIndex >= charsToRender.length - 1 && 
                                    !BidiUtils.isRightToLeftChar(charsToRender[editCharIndex])))) {
                                log.trace("Cannot move to previous char - reached start of edit buffer"); //$NON-NLS-1$
                                continue;
                            }
                            else if (isRTL && isDirectionalChar && charsToRender.length == 0) {
                                log.trace("Cannot move to previous char - reached start of edit buffer"); //$NON-NLS-1$
                                continue;
                            }
                            else {
                                endPosition = BidiUtils.getEditCharIndex(charsToRender);
                                if (isRTL) {
                                    if (charsToRender.length == endPosition && 
                                            editCharIndex == endPosition &&
                                            endPosition != 0) {
                                        col ++;
                                        editCharIndex--;
                                    }
                                    else if (charsToRender.length != 0 && 
                                            editCharIndex > 0 && 
                                            BidiUtils.isRightToLeftChar(charsToRender[editCharIndex])) { 
                                        if (col >= (getAbsoluteColumn() + maxFldDspCol)) {
                                            beginCharIndex--;
                                            fNeedRefresh = true;
                                        }
                                        else {
                                            col ++;
                                        }
                                        editCharIndex--;
                                    }
                                    else {
                                        if (--col < maxCol) {
                                            beginCharIndex++;
                                            fNeedRefresh = true;
                                            col++;
                                        }
                                        editCharIndex++;
                                    }
                                }
                                else {
                                    // In left-to-right mode index 0 was rejected above, so this
                                    // never goes below zero.
                                    editCharIndex--;
                                    // Check if we need to scroll
                                    if (!isRTL && beginCharIndex != 0 &&
                                            col <= getAbsoluteColumn()) {
                                        // The view scrolls back one character only when the cursor
                                        // is already at the left edge and part of the text is
                                        // scrolled off.
                                        beginCharIndex--;
                                        fNeedRefresh = true;
                                    }
                                    if (col > getAbsoluteColumn() ) {
                                        int codePoint = (int)charsToRender[editCharIndex];
                                        if (CMtfUtil.isDoubleWideChar(codePoint)) {
                                            // Double-wide characters take two columns
                                            col = Math.max(col - 2, getAbsoluteColumn());
                                        }
                                        else {
                                            col--;
                                        }
                                    }                                    
                                    if (isFieldRightJust()) {
                                        diffCharIndex = beginCharIndex;
                                    } 
                                }                                
                            }
                            doRenderFullDisplayWidth = true;
                        }

                        // DEL (not auto-wrap backward) right side delete key
                        else if (vkLogical.getVirtualKeyId()
                                .equals("VKID_LOGICAL_DELETE_CURRENT_CHAR")) {
                            vk = null;
                            if (!isRTL && editCharIndex < charsToRender.length) {
                                editBuffer.deleteCharAt(editCharIndex);
                            }
                            else if (isRTL && editCharIndex < charsToRender.length){
                                int indexFound = 0;
                                // The copy drops one element: with ['a','b','c'] and index 1 the
                                // result is ['a','c'].
                                char[] tempChars = new char[charsToRender.length - 1];
                                for(int i = 0; i < charsToRender.length; i++){
                                    if(i != editCharIndex){
                                        tempChars[i - indexFound] = charsToRender[i];
                                    }
                                    else{
                                        indexFound++;
                                    }
                                }
                                editBuffer = new StringBuffer(BidiUtils.reorderVisualToLogical(tempChars));
                            }
                            charsToRender = isRTL ?  BidiUtils.reorderLogicalToVisual(editBuffer.toString()) : 
                                editBuffer.toString().toCharArray();
                            setText(editBuffer.toString(), false);
                            fNeedRefresh = true;
                        }

                        // left side backward delete key
                        else if (vkLogical.getVirtualKeyId()
                                .equals("VKID_LOGICAL_DELETE_PREV_CHAR")) {
                            vk = null;
                            // Backspace at index 0 does nothing in left-to-right mode; in
                            // right-to-left mode the branch below trims the last character
                            // instead.
                            if (editCharIndex > 0) {
                                boolean isEditingPosition = false;
                                boolean isRTLChar = false;
                                boolean lastLTRChar = false;
                                // Beginning of RTL String characters
                                if (isRTL && editCharIndex == endPosition) {
                                    isEditingPosition = true;
                                }
                                editCharIndex--;

                                // diffCharIndex shrinks with each deleted character, so a
                                // right-justified view keeps its last characters in place.
                                if (diffCharIndex > 0) {
                                    diffCharIndex--;
                                }
                                
                                if (beginCharIndex != 0 &&
                                        col <= getAbsoluteColumn()) {
                                    beginCharIndex--;
                                }
                                
                                if (isRTL && editCharIndex + 1 != endPosition &&
                                        !BidiUtils.isRightToLeftChar(charsToRender[editCharIndex + 1]) &&
                                        charsToRender[editCharIndex + 1] != ' ') { 
                                    editCharIndex++;
                                    if (editCharIndex >= charsToRender.length - 1) {
                                        col++;
                                        lastLTRChar = true; 
                                    }                                    
                                }
                                else if (isRTL && (BidiUtils.isRightToLeftChar(charsToRender[editCharIndex]) ||
                                        charsToRender[editCharIndex + 1] == ' ')) {
                                    isRTLChar = true;
                                }
                                else if(!isRTL){
                                    int codePoint = (int)charsToRender[editCharIndex];
                                    if (col > getAbsoluteColumn()) {
                                        if (CMtfUtil.isDoubleWideChar(codePoint)) {
                                            col = Math.max(col - 2, getAbsoluteColumn());
                                        }
                                        else {
                                            col--;
                                        }
                                    }
                                }
                                if (!isRTL) {
                                    editBuffer.deleteCharAt(editCharIndex);
                                }
                                else {
                                    int foundIndex = 0;
                                    char[] tempChars = new char[charsToRender.length - 1];
                                    for(int i = 0; i < charsToRender.length; i++){
                                        if(i != editCharIndex){
                                            tempChars[i - foundIndex] = charsToRender[i];
                                        }
                                        else{
                                            foundIndex++;
                                        }
                                    }
                                    editBuffer = new StringBuffer(BidiUtils.reorderVisualToLogical(tempChars));
                                    endPosition = BidiUtils.getEditCharIndex(tempChars);
                                }
                                if (lastLTRChar) {
                                    editCharIndex--;
                                }
                                if (isRTLChar) {
                                    if (isEditingPosition && charsToRender.length > 1 &&
                                            !BidiUtils.isRightToLeftChar(charsToRender[endPosition - 1]) &&
                                            charsToRender[endPosition] != ' ') {
                                        col = col + (editCharIndex - endPosition);
                                        editCharIndex = endPosition;
                                    }
                                    else if (col < getAbsoluteColumn() + maxFldDspCol) {
                                        col++;
                                    }
                                }
                            }
                            else if (isRTL && charsToRender.length > 0) {
                                editBuffer.deleteCharAt(charsToRender.length - 1);
                                endPosition = BidiUtils.getEditCharIndex(charsToRender);
                            }

                            charsToRender = isRTL ?  BidiUtils.reorderLogicalToVisual(editBuffer.toString()) : 
                                editBuffer.toString().toCharArray();
                            setText(editBuffer.toString(), false);
                            fNeedRefresh = true;
                        }

                        else if (vkLogical.getVirtualKeyId()
                                .equals("VKID_LOGICAL_PREV_FIELD")) {

                            // Percolate this to the parent form to determine if
                            //   any special processing needs to be done while on this
                            //   field or something when onFormExit is triggered
                            doRenderFullDisplayWidth = true;
                            // Going back runs the translation but not the onFieldExit validator,
                            // unlike the forward exit below.
                            try {
                                translateUserInteraction();
                            }
                            catch (XFormAlreadyOnStack e) {

                                // If user press BACK, just return to the form
                                if (e.getflowTechnique().equals(MtfConstants.EFlow.BACK)) {
                                    // Only the BACK flow is handled; any other flow carried by
                                    // XFormAlreadyOnStack falls through and the field is left with
                                    // vkLogical.
                                    log.trace("User press [BACK], just return to field.");
                                    vk = new CVirtualKey("VKID_NONE");
                                    // vk is non-null here, so the continue ends the loop and
                                    // VKID_NONE is returned to the caller; the field is not
                                    // re-entered by this loop.
                                    continue;
                                }
                            }
                            vk = vkLogical;
                            continue;
                        }

                        // Move to the next field on the form
                        else if (vkLogical.getVirtualKeyId()
                                .equals("VKID_LOGICAL_NEXT_FIELD")) {

                            // Let's do all the user interactions (translation)
                            try {
                                translateUserInteraction();
                            }
                            catch (XFormAlreadyOnStack e) {

                                // If user press BACK, just return to the form
                                if (e.getflowTechnique().equals(MtfConstants.EFlow.BACK)) {
                                    log.trace("User press [BACK], just return to field.");
                                    vk = new CVirtualKey("VKID_NONE");
                                    continue;
                                }
                            }
                            
                            // Check if the event should be consumed
                            log.trace("<OnFieldExit Action> Executing for widget [ " + getIdentifier()
                                    + "]");
                            // Translation runs before onFieldExit, so the validator sees the
                            // translated base value.
                            if (this.validatedDelegate.onFieldExit(this) == false) {
                                // Restore the edit buffer from the base value
                                editBuffer = new StringBuffer();
                                editBuffer.ensureCapacity(
                                        (cchMaxEntry > 0) ? cchMaxEntry : cchMaxDisplay);
                                editBuffer.append(baseValue);

                                // User has indicated not to blindly forward
                                //   and change fields -- assume they want the same character entry
                                vk = new CVirtualKey("VKID_NONE");
                                // The buffer is restored from baseValue and VKID_NONE ends the
                                // loop, so a refused exit discards the typed changes that were not
                                // committed to baseValue.
                                continue;
                            }

                            vk = vkLogical;
                            // With auto-accept, leaving the field forward becomes VK_EXIT_FORM, so
                            // the form is exited instead of moving to the next field.
                            if(fAutoAccept) {
                                vkLogical = CVirtualKey.VK_EXIT_FORM;
                                vk = vkLogical;
                            }
                            log.trace("Entry field passing on " + vkLogical.getVirtualKeyId()); //$NON-NLS-1$

                        }
                        else if (vkLogical.getVirtualKeyId()
                                .equals("VKID_SPACE")) {
                            fNeedRefresh = true;
                            // Consume this space bar keypad entry
                            vk = null;
                            char chSpace = ' ';
                            // put the char in the buffer
                            // Don't do any more work if another character would exceed the display
                            // buffer limit
                            if (editCharIndex >= cchMaxEntry) {
                                // The check compares against cchMaxEntry directly, so a negative
                                // limit also blocks the space here, unlike typed characters.
                                log.trace("Cannot move to next char - reached end of edit buffer."); //$NON-NLS-1$                                
                            }
                            else if (isRTL) {
                                fNeedRefresh = true;
                                if (editCharIndex == endPosition) {
                                    editBuffer.append(chSpace);
                                    charsToRender = BidiUtils.reorderLogicalToVisual(editBuffer.toString());
                                    if (lastCharDirection.equals("RTL")) {
                                        endPosition = BidiUtils.getEditCharIndex(charsToRender);
                                        col -= endPosition - editCharIndex;
                                        editCharIndex = endPosition;
                                    }
                                }
                                else {
                                    endPosition = BidiUtils.getEditCharIndex(charsToRender);
                                    char tempChar = charsToRender[editCharIndex];
                                    charsToRender[editCharIndex] = chSpace;
                                    String tempStr = BidiUtils.reorderVisualToLogical(charsToRender);
                                    editBuffer = new StringBuffer(tempStr);
                                    if (BidiUtils.isRightToLeftChar(tempChar)) {
                                        --col;
                                        ++editCharIndex;
                                    }
                                    else {
                                        ++col;
                                        --editCharIndex;
                                    }
                                }
                            }
                            else {
                                // Paint the space
                                fNeedRefresh = true;
                                // StringBuffer.replace clamps an end beyond the length, so a space
                                // at the end of the buffer is appended. Inside the buffer it
                                // overwrites the character at the cursor.
                                editBuffer.replace(editCharIndex, editCharIndex + 1, Character
                                        .toString(chSpace));
                                // Advancing past the last display column shifts the view one
                                // character once the cursor already sits at maxCol.
                                charsToRender = editBuffer.toString().toCharArray();
                                // go to next character
                                if (++editCharIndex > maxFldDspCol && col >= maxCol) {
                                    // Shift the primary view over if already maxed out on field col
                                    beginCharIndex = beginCharIndex + 1;
                                }                                
                                if (isFieldRightJust()) {
                                    diffCharIndex = beginCharIndex;
                                }
                                // Physically move display cursor
                                if (col < maxCol) {
                                    ++col;
                                }
                            }
                            setText(editBuffer.toString(), false);
                        }

                        else if (vkLogical.getVirtualKeyId()
                                .equals("VKID_LOGICAL_LOOKUP")) {
                            // The typed text is committed before the lookup key is returned, so
                            // the lookup works on the current entry.
                            setText(editBuffer.toString(), false);
                            vk = vkLogical;
                        }

                        else {
                            // vk still holds the physical key, so the loop ends and that key goes
                            // back to the caller untranslated.
                            log.trace("Entry field passing on " + vk.getVirtualKeyId()); //$NON-NLS-1$
                        }
                    }
                }
            } // end while (vk == null)
            // Move display back to initial position
            tio.restoreCursor();
            return vk;
        }
        finally {
            ((CDisplay)getDisplay()).unlockTerminal();
        }
    }

    @Override
    public boolean isUnreadable()
    {
        return fUnreadable;
    }

    @Override
    public void setUnreadable(boolean _fUnreadable)
    {
        fUnreadable = _fUnreadable;
    }

    /**
     * Checks the value against the mask of the field, if any.
     *
     * @param _strValue Value to check
     * @return true if there is no mask or the whole value matches it
     */

    protected synchronized boolean verifyAgainstMask(String _strValue)
    {
        // With no mask every value passes. A mask must match the whole value through matches(), so
        // "\d{3}" accepts "123" but not "1234".
        if (patternMask == null) {
            return true;
        }

        Matcher m = patternMask.matcher(_strValue);
        return m.matches();
    }

    /**
     * Checks that the value fits the data type of the field and displays
     * a message if it does not.
     * @param strNewValue Value to check
     */
    private boolean verifyDataTypeValue(String strNewValue) throws XFormAlreadyOnStack
    {
        EMtfDataType wDataType = getDataType();

        switch (wDataType) {
            case INTEGER:
                // Only unsigned digits are allowed, and an empty value passes.
                if (strNewValue.matches("\\d*") == false) { //$NON-NLS-1$
                    getBaseForm(this).displayMessage("RDT_NUMERICREQ");
                    return false;
                }
                break;
            case FLOAT:
                // Digits with at most one dot are allowed, so "", "." and ".5" all pass and no
                // sign is accepted.
                if (strNewValue.matches("\\d*\\.?\\d*") == false) //$NON-NLS-1$
                {
                    getBaseForm(this).displayMessage("RDT_NUMERICREQ");
                    return false;
                }
                break;
            case BOOLEAN:
                // The value must be exactly one character from the yes/no characters after
                // upper-casing, so an empty or two-character value is refused.
                if (strNewValue.toUpperCase().matches("[" +                     //$NON-NLS-1$
                        getDisplay().getSession().getGlobalVar("Y_RESP_CHAR") + 
                        getDisplay().getSession().getGlobalVar("N_RESP_CHAR") + "]") == false) { //$NON-NLS-1$
                    getBaseForm(this).displayMessage("RDT_YNREQUIRED");
                    return false;
                }
                break;
            default: // STRING
        }
        return true;
    }

    @Override
    public void clear()
    {
    	
        // With default data enabled, clear() keeps the current value.
        if (fDefaultDataEnabled == false) {
            setText("");
            
            // This runs after setText(""), so the field holds its type's blank value and the
            // default check in setVariableDefault passes.
            setVariableDefault();
        }
    } 
    
    @Override
    public EMtfDataType getDataType()
    {
        return dataType;
    }

    @Override
    public void setDataType(EMtfDataType _dataType)
    {
        dataType = _dataType;
    }

    @Override
    public boolean isDefaultDataEnabled()
    {
        return fDefaultDataEnabled;
    }

    @Override
    public void setDefaultData(boolean _fDefaultData)
    {
        fDefaultDataEnabled = _fDefaultData;
    }

    @Override
    public String midString(int _start, int _length)
    {
        // Use internal entry field's baseValue as string, then
        //   chop out requested portion
        int endIndex;
        // Positions are 1-based and the end is clamped to the value length. With "ABCDEF", start 2
        // and length 3 give "BCD"; with "ABC", start 2 and length 5 give "BC". A start of 0 or
        // past length+1 throws from substring.
        if (baseValue.length() < (_start + _length - 1)) {
            endIndex = baseValue.length();
        }
        else {
            endIndex = _start + _length - 1;
        }
        // Both start and end of the string use an index starting at 1
        //   (beginning of String is 1)
        return baseValue.substring(_start - 1, endIndex);
    }

    @Override
    public String midString(String _startStr, String _lengthStr)
    {
        // Use internal entry field's baseValue as string, then
        // chop out requested portion
        int start = Integer.parseInt(_startStr);
        int len = Integer.parseInt(_lengthStr);
        int endIndex;
        // Same arithmetic as the int overload; non-numeric arguments throw NumberFormatException
        // from Integer.parseInt.
        if (baseValue.length() < (start + len - 1)) {
            endIndex = baseValue.length();
        }
        else {
            endIndex = start + len - 1;
        }
        // Both start and end of the string use an index starting at 1 (beginning of
        // String is 1)
        return baseValue.substring(start - 1, endIndex);
    }

    @Override
    public void addString(String _source)
    {
        // Adds the number to the first run of digits in the value
        if (getText() == null || getText().equals("")) {
            // An empty value is first set to "0", so adding 5 to an empty field gives "5".
            setText("0"); //$NON-NLS-1$
        }
        // Only the first run of digits is changed: "LOC12A" plus 5 gives "LOC17A". A value without
        // digits is left unchanged, and a non-numeric or out-of-range argument throws
        // NumberFormatException.
        Pattern p = Pattern.compile("(\\d+)"); //$NON-NLS-1$
        Matcher m = p.matcher(this.baseValue);
        if (m.find()) {
            String newVal = Integer.toString(Integer.parseInt(m.group(1))
                    + Integer.parseInt(_source));
            setText(m.replaceFirst(newVal));
        }
    }

    @Override
    public int executeVarValdt()
    {
    	
    	int status = 0;
    	IEntryField ef = this;
    	CForm frm = (CForm)getBaseForm(this);
    	CMcsFormConfig mcsFormCfg = frm.getMcsFormConfig();
    	MocaResults rs = null;
    	IFrameworkSession session =  getDisplay().getSession();
    	    	
    	// The status stays 0, meaning no failure, when there is no form configuration, the field
    	// is GS1-enabled, no validation command exists, the command is disabled or the command is
    	// empty.
    	if (mcsFormCfg == null) {
    		return status;
    	}
    	
    	if (this.isGs1Enabled()) {
    		return status;
    	}
    	String valCmd =  null;
    	CVarValdt varValdt = mcsFormCfg.getVarValdt(this.getIdentifier());
    	if (varValdt == null || varValdt.getValdtCmd() == null) {
    		return status;
    	}
    	
    	try {
    		if (varValdt.getValdtCmd().length() > 0 && varValdt.isEnaFlg())  {
        		log.trace("<VAR VALDT CMD - EXECUTING> *** " + varValdt.getValdtCmd() + " ***");
        		valCmd = preProcessCommandString(varValdt.getValdtCmd());
        		rs = session.executeCommand(valCmd);
        		// Only the first result row feeds the return fields.
        		if (rs != null && rs.next()) {
        			String returnFieldString = varValdt.getRetFld();
        			if (returnFieldString != null && returnFieldString.trim().length() > 0) {
        				log.trace("<VAR VALDT CMD - RETURN FIELDS> *** "+ " - START - " + " ***");
        				String returnFieldLst[]  = returnFieldString.split("\\,");
        				// Turn every entry without a '=' into field=field
        				for (int i = 0; i < returnFieldLst.length; i++) {
        					if (returnFieldLst[i].indexOf('=') == -1) {
        						// Entries without '=' map a field to the result column of the same
        						// name: "lodnum" becomes "lodnum=lodnum". The left side is the
        						// widget to fill and the right side the result column.
        						returnFieldLst[i] = returnFieldLst[i].replaceFirst("(\\w+)", "$1=$1");
        					}
        				}
        				for (int i = 0; i < returnFieldLst.length; i++) {
            				String fieldList[] = returnFieldLst[i].split("\\=");
            				String fieldName = fieldList[0].trim();
            				String varName = fieldList[1].trim();
            				// Result columns that are absent are skipped silently. Null column
            				// values are written as an empty string, and only CEntryField widgets
            				// on the focused form are filled.
            				if (rs.containsColumn(varName)) {
            					try {
            						IWidget ctlField = getDisplay().getFormWithFocus().findWidget(fieldName);
            						if (ctlField != null && ctlField instanceof CEntryField) {
            							((CEntryField)ctlField).setText(rs.isNull(varName) ? "" : rs.getString(varName));
            							log.trace("<VAR VALDT CMD - RETURN FIELDS> *** "+ fieldName + " = " + 
                   							(rs.isNull(varName) ? "" : rs.getString(varName)) + " ***");
            						}
            					} catch (XMissingObject ex) { 
            						log.trace("<VAR VALDT CMD - RETURN FIELDS> *** Field " + fieldName 
            								+ " was not found." + " ***");
            					}
            				} 
        				}
        				log.trace("<VAR VALDT CMD - RETURN FIELDS> *** "+ " - END - " + " ***");
        			}
        		}
            	
            }    	
        } catch (MocaException me) {
        	status = me.getErrorCode();
        	log.error("<VARIABLE VALIDATION ERROR>" + " *** FORM: " + frm.getUniqueId() 
        			+ ". FIELD: " + ef.getUniqueId() 
        			+ ". VALDT CMD: " 
        			+ valCmd + "."); 
        	log.info("MOCA Exception (" + me.getErrorCode()+") - "+ me.getMessage());
        	// For these error codes, or an empty message, the user sees the generic errVarValidate
        	// prompt; any other server message is shown as it is. In both cases the error code is
        	// returned.
        	if (me.getErrorCode() == -1403 ||
        			me.getErrorCode() == 510 ||
                me.getMessage().isEmpty()) {
        		frm.promptMessageAnyKey("errVarValidate");
        	} else {
        		frm.promptMessageAnyKey(me.getMessage());
        	}
        }
        
    	return status;
    }
    
    @Override
    public void executeDynVarConfig() {
    	String varName = this.getUniqueId();
    	CForm frm = (CForm) getBaseForm(this);
    	MocaResults rs = null;
    	IFrameworkSession session =  getDisplay().getSession();
    	CMcsFormConfig mcsFormConfig = frm.getMcsFormConfig();
    	log.trace("<DYN VAR CONFIG - EXECUTING> Entry Field [" + varName + "]");
    	if (mcsFormConfig == null) {
    		return;
    	}
		List<CDynVarConfig> lstDynVarCfg = mcsFormConfig.getDynVarConfigList(varName);
		if (lstDynVarCfg != null) {
			for (CDynVarConfig dynCfg : lstDynVarCfg) {
				String cmd = dynCfg.getSyntax(); 
				// Configurations whose input mode is D, compared case-insensitively, are not
				// executed.
				if (!dynCfg.getInpMod().equalsIgnoreCase("D")) {
					cmd = preProcessCommandString(cmd);
					try {
						log.trace("<DYN VAR CONFIG - CMD> " +  cmd);
						rs = session.executeCommand(cmd);
						// Each command's results are applied in list order, so a later
						// configuration can override an earlier one.
						frm.applyDynVarConfig(rs);
					} catch (MocaException e) {
						int err = e.getErrorCode();
						// These three codes are dropped without logging; any other failure is
						// logged and the remaining configurations still run.
						if (err == 523 ||
						    err == 510 ||
						    err == -1403) {
							// These errors are expected and not logged
						}
						else {
							log.error("<DYN VAR CONFIG - CMD FAILED> " + cmd, e);
						}
					}	
				}
			} 
		} 
    }
    
    @Override
    public void setVariableDefault() {
    	
    	// A default is applied only while the field holds the blank value of its type: empty
    	// STRING, "0" for INTEGER and BOOLEAN, and for FLOAT only zeros around a dot such as
    	// "0.000000". These are exactly what setText("") produces, so clear() can rely on them.
    	// Data types outside these four always get their default.
    	if (!((this.getDataType() == EMtfDataType.STRING && !this.getText().isEmpty()) ||
       			  (this.getDataType() == EMtfDataType.INTEGER && !this.getText().equals("0")) ||
       			  (this.getDataType() == EMtfDataType.BOOLEAN && !this.getText().equals("0")) ||
       			  (this.getDataType() == EMtfDataType.FLOAT && !this.getText().matches("[0]*\\.[0]*")))) { 
    		CVarDef varDef = this.getVariableDefault();
    		if (varDef != null && varDef.isEnaFlg()) {
   			   switch(varDef.getDefType()) {
   			   case STRING:
				   this.setText(varDef.getCharVal());
				   break;
			   case INTEGER:
				   this.setText(Integer.toString(varDef.getIntVal()));
				   break;
			   case FLOAT:
				   // Float.toString output passes through setText, so 2.5 becomes "2.500000" in a
				   // FLOAT field. In an INTEGER field "2.0" becomes "2" and "2.5" stays "2.5".
				   this.setText(Float.toString(varDef.getFltVal()));
				   break;
			   
			   case DATETIME:
				   try{
					   // The date is stored as 14 digits, year to second, for example
					   // 20240131235959 for the last second of a January 31st. A new
					   // SimpleDateFormat is made per call because it keeps mutable state.
					   DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
					   String val = df.format(varDef.getDtVal());
					   if (val != null && !val.isEmpty()) {
						   this.setText(val);
					   }
				   } catch (MtfInterruptedException e) {
						throw e;
				   } catch (Exception e) {
					   log.error("Unable to set the default datetime value.", e);
				   }
				   break;

			   case COMMAND:
				   try {
				       MocaResults rs = null;
				       String command =  "";
				       command = preProcessCommandString(varDef.getDefCmd());
				       rs= getDisplay().getSession().executeCommand(command);
				       if (rs.next()) {
					       String val = "";
					       // A result column named after this field's identifier wins; otherwise
					       // the first column is used. With no rows the value is left unchanged.
					       if (rs.containsColumn(this.getIdentifier())) {
					    	   val = rs.getString(this.getIdentifier());
				           }
				           else if (rs.getColumnCount()>0) {
					           val = rs.getString(0);
				           }
				           this.setText(val);
	       	            }
                    } catch (MocaException e) {
                        log.error("Unable to set the default value for [" + getIdentifier() + "] " +
                                "widget after executing command." , e);
                    }
                    break;
                    default:					  
			   }				
    		}
    	}
    }

    @Override
    public void setAssociatedLabel(ILabel _widget) {
        labAssociated = _widget;
    }

    @Override
    public ILabel getAssociatedLabel() {
        return labAssociated;
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // The associated label is enabled or disabled with the field.
        super.setEnabled(enabled);
        if (labAssociated != null)
            labAssociated.setEnabled(enabled);
    }
    
    @Override
    public boolean isEntryRequired() {
        return entryRequired;
    }

    @Override
    public void setEntryRequired(boolean isEntryRequired) {
        this.entryRequired =  isEntryRequired;
    }
    
    @Override
    public void setVisible(boolean visible) {
    	
    	boolean previouslyVisible = isVisible();
    	
        super.setVisible(visible);
        
        IForm frm = getBaseForm(this);
       	// A field that just became visible on the current form paints itself at once.
       	if (!previouslyVisible && isVisible() && frm.isVisible() && 
        		frm.getIdentifier().equals(getDisplay().getCurrentFormOnStack().getIdentifier())) {
       		// The field has just become visible on the current form, so paint it
        	refresh(); 
        }
        
        if (labAssociated != null) {
            labAssociated.setVisible(visible);      
        }
        else if (previouslyVisible && !isVisible() && frm.isVisible()
                && frm.getIdentifier().equals(
                        getDisplay().getCurrentFormOnStack().getIdentifier())) {
            
            // Without a label, hiding the field repaints the whole form so its old image is
            // erased.
            frm.setRefreshRequired(true);
            frm.refresh();
        }
    }

    @Override
    public boolean isAutoTabEnabled() {
        return fAutoTab;
    }

    @Override
    public void setAutoTab(boolean _fAutoTab) {
        fAutoTab = _fAutoTab;
    }

    @Override
    public boolean isGs1Enabled() {
        return fGs1Enabled;
    }

    @Override
    public void setGs1Enabled(boolean _fGs1Enabled) {
        fGs1Enabled = _fGs1Enabled;
    }

    @Override
    public String getGs1Value() {
        return gs1Value;
    }


    @Override
    public final boolean isFieldRightJust() {
        return fFieldRightJustify;
    }

    @Override
    public final void setFieldRightJust(boolean fieldRightJustify) {
        this.fFieldRightJustify = fieldRightJustify;
    }
    
    /**
     * Returns a reference to the CTerminalExecutive singleton
     * held by the active SDaemonBootStrapper.
     *
     * @return A reference to the Terminal Executive.
     */
    public final CTerminalExecutive getTerminalExecutive() {
        CTerminalExecutive executive = null;

        // A missing executive is logged and null is returned; refreshField checks for null before
        // using it for the debug marker.
        try {
            executive = (CTerminalExecutive) SDaemonBootstrapper.getInstance()
                    .getExecutive("Terminal");
        }
        catch (XMissingObject e) {
            log.error("Failed to get reference to [Terminal] singleton", e);
        }

        return executive;
    }

    /**
     * A focused field always returns 0. Otherwise, without right justification or double-wide
     * characters, the result is the overflow in characters: "ABCDEFGHIJKL" in a width-10 field
     * gives 2, showing "CDEFGHIJKL". It can be negative, and callers only act on values above
     * zero.
     */
    public int getDiffCharIndex() {
        int diffIndex = 0;
        
        if (hasFocus()) {
            diffIndex = 0;
        }
        
        if (!hasFocus()) {
            int doubleWideCharCount = 0;
            int logicalDiffIndex = 0;
            
            doubleWideCharCount = CMtfUtil.getDoubleWideCharCount(displayValue);            
            
            if (doubleWideCharCount > 0 && isFieldRightJust()) {
                char[] charsToRender = displayValue.toCharArray();
                // get the difference of index to get the clear view of the
                // field when not having focus..

                logicalDiffIndex = (doubleWideCharCount + displayValue.length()) - getWidth();

                // logicalDiffIndex is the overflow in columns. For "AB" followed by three
                // double-wide characters in width 6: 5 + 3 - 6 = 2. The loop walks columns 0, 1,
                // 2, 4 and stops at index 3, so painting starts at the fourth character.
                if (logicalDiffIndex > 0) {
                    int actualDiffIndex = 0;

                    for (int i = 0; i < charsToRender.length; i++) {
                        char c = charsToRender[i];

                        if (actualDiffIndex > logicalDiffIndex) {
                            actualDiffIndex = i;
                            break;
                        }

                        if (CMtfUtil.isDoubleWideChar(c)) {
                            actualDiffIndex += 2;
                        }
                        else {
                            actualDiffIndex++;
                        }
                    }

                    diffIndex = actualDiffIndex;
                }
                else {
                    diffIndex = 0;
                }
            }
            else {
                diffIndex = displayValue.length() - getWidth();
            }
        }

        return diffIndex;        
    }

    /** The Constant STR_UNREADABLE_ECHO. */
    private static final String STR_UNREADABLE_ECHO = "*"; //$NON-NLS-1$

    /** The Constant CON_STR_DOT. */
    private static final String CON_STR_DOT = "."; //$NON-NLS-1$
    
    /**
     * Default used for both the entry limit and the display width.
     */
    private static final int CCH_DEFAULT_DISPLAY_WIDTH = 31;
    
    private String gs1Value;

    /** The Gs1 Enabled flag */
    private boolean fGs1Enabled;
    
    private static final long serialVersionUID = -2824665830977106285L;
}
