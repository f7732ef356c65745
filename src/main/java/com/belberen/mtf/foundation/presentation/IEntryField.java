package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XInvalidArg;

public interface IEntryField extends ITextWidget, IWidgetActionPerformed, IAutoAcceptableWidget {
	String RESKEY_WIDGET_MASK_STRING = "mask";
	String RESKEY_WIDGET_ENTRY_REQUIRED_STRING = "entryRequired";
	String RESKEY_WIDGET_LIMIT_INT = "limit";
	String RESKEY_WIDGET_PWD_FIELD = "password";
	/**
	 * Hides the ITextWidget constant of the same name. Both hold "autoAccept", and they must stay
	 * equal, or code reaching the key through IEntryField would read a different resource entry
	 * than code going through ITextWidget.
	 */
	String RESKEY_WIDGET_AUTOACCEPT_FIELD = "autoAccept";
	String RESKEY_WIDGET_AUTOTAB_FIELD = "autoTab"; //$NON-NLS-1$
	public final static String RESKEY_WIDGET_TABORDER_FIELD = "tabOrder"; //$NON-NLS-1$
	/**
	 * ITextSelection declares the same key strings for display width and tab order. Change both
	 * sets together, or the two widget kinds stop sharing resource keys.
	 */
	String RESKEY_WIDGET_DISPLAYWIDTH_FIELD = "displayWidth";
	String RESKEY_WIDGET_DATATYPE_FIELD = "dataType"; //$NON-NLS-1$
	
	/**
	 * These are data type names as text. DOUBLE, SHORT and LONG have no EMtfDataType constant, so
	 * a type named here cannot always be carried by getDataType or setDataType.
	 */
	String EF_BOOLEAN = "BOOLEAN"; //$NON-NLS-1$
	String EF_FLOAT = "FLOAT"; //$NON-NLS-1$
	String EF_DOUBLE = "DOUBLE"; //$NON-NLS-1$
	String EF_INTEGER = "INTEGER"; //$NON-NLS-1$
	String EF_SHORT = "SHORT"; //$NON-NLS-1$
	String EF_LONG = "LONG"; //$NON-NLS-1$
	String EF_STRING	= "STRING"; //$NON-NLS-1$

	String RF_STRING_TRUE = "TRUE"; //$NON-NLS-1$
	String RF_STRING_FALSE = "FALSE"; //$NON-NLS-1$
	String RESKEY_WIDGET_DEFAULTDATA_FIELD = "defaultData"; //$NON-NLS-1$
	//GS1-128 Enabled field
	String RESKEY_WIDGET_GS1BARCODE_FIELD = "gs1Enabled";
	//Right Justify the entry field text
	String RESKEY_WIDGET_RIGHT_JUSTIFY_FIELD = "rightJustifyEntryFieldText";

	/**
	 * Entry field data type
	 */
	public enum EMtfDataType {
		/**
		 * This enum is narrower than the EF_ strings. Only these four values can be reported by
		 * getDataType.
		 */
		STRING,
		BOOLEAN,
		INTEGER,
		FLOAT
	}


	String getMask();
	/**
	 * Both a rejected mask and a failure to apply it come back as checked exceptions, so callers
	 * must handle XInvalidArg and XFailedRequest.
	 */
	void setMask(String text) throws XInvalidArg, XFailedRequest;

	/**
	 * The limit and the width can differ. Following setLimit, a limit of 1 is below the minimum of
	 * 2, so the width becomes 3 while the limit is still 1.
	 */
	int getLimit();
	int getWidth();
	
	/**
	 * Set the flag indicating that this field requires a refresh; the way in
	 * which the refresh occurs is plaftorm dependent
	 * 
	 * @param required true if the field requires a refresh, otherwise false
	 */
	public void setRefreshRequired(boolean required);
	/**
	 * Validates minimum entry length and resizes edit control.
	 * <ol>
	 *   <li>WHEN <b>maxSize</b> is 0 
	 *   <ol>
	 *      <li><b>THEN</b> default width of this control to use is the width of a line minus its column based on <b>x1</b> 
	 * 			attribute of this control.</li>
	 *   </ol>
	 *   </li>
	 *   <li>WHEN <b>maxsize</b> is less than minimum size required to enter a granule. This is represented by the 
	 *   	 constant <b>C45_ENTRY_MIN</b> and initially set to 2
	 *      <ol> 
	 *      	<li><b>THEN</b> Control width is set to <b>C45_ENTRY_MIN</b> + 1</li>
	 *      </ol>
	 *   </li>
	 *   <li>WHEN <b>maxsize</b> is not 0 and <b>maxsize</b> is greater than <b>C45_ENTRY_MIN</b> 
	 *      <ol>
	 *         <li> <b>THEN</b> Control is resized to the width based on <b>maxsize</b></li>
	 *      </ol>
	 *   </li>
	 *   <li>WHEN <b>maxsize</b> is less than its column based on <b>x1</b> attribute of this control.
	 *   	 <ol> 
	 *   	 	<li><b>THEN</b> Control is resized to <b>C45_ENTRY_MIN</b> + 1 and <b>x1</b> shifted left accordingly to fit within
	 *          a line.</li>
	 *       </ol>
	 *   </li>
	 * </ol>
	 * @param maxSize the maximum length of the field
	 */
	void setLimit(int maxSize) throws XInvalidArg;
	boolean isUnreadable();
	void setUnreadable(boolean flag);
	void clear();
	
	public abstract EMtfDataType getDataType();
	public abstract void setDataType(EMtfDataType type);
	public abstract boolean isDefaultDataEnabled();
	public abstract void setDefaultData(boolean flag);
	
	void addString(String text);
	String midString(int pos1, int pos2);
	String midString(String mask, String defChar);
	
		
	/**
	 * Do dynamic mask variable and any associated hidden variable dependencies
	 * RETURNS:  
	 *     3 : Error running dynamic variable
	 *     1 : Setup for special mask field.  No need to set Scan Mode stuff.
	 *     0 : Do not do setup for special fields
	 */
	public int executeVarValdt();
	
	void executeDynVarConfig();
	
	/**
	 * This function associates a label
	 * to this editbox
	 * This label is not a auto generated label
	 * @param label
	 */
	void setAssociatedLabel( com.belberen.mtf.foundation.presentation.ILabel label );
	/**
	 * Returns the label for this editbox.
	 */
	public  com.belberen.mtf.foundation.presentation.ILabel getAssociatedLabel();
	/**
	 * Gets encoded required flag state 
	 * @return <i>true</i> if for a field that does not allow empty values, else <i>false</i>
	 */
	boolean isEntryRequired();
	/**
	 * Sets encoded required flag state of a field 
	 * @param flag
	 */
	void setEntryRequired(boolean flag);
	
	/**
	 *    Check is the autoTab enabled ?
	 *      Next action:  Always NEXT_INPUT or NEXT_TRAN_FIELD.
	 *
	 *@return true if enabled, false if not enabled.
	 */
	boolean  isAutoTabEnabled();
	/**
	 *     Set the autoTab value.
	 *
	 *@param auto true -  enabled, false - not enabled.
	 */
	void setAutoTab( boolean auto);
	
	/**
	 * This method returns ITranslation object which can be used for translating
	 * this field content.
	 */
	public ITranslation getTranslator();
	
	/**
	 * Enables the GS1-128 field in the entry field
	 * @param flag flag to enable/disable GS1-128 fields in the entry field
	 */
	public void setGs1Enabled(boolean flag);
	
	/**
	 * Get the GS1-128 value if GS1 encoding was enabled and the value was a valid GS1-128 Barcode input
	 * @return
	 */
	public String getGs1Value();
	
	/**
	 * Checks if the GS1-128 was enabled for the field
	 * @return
	 */
	public boolean isGs1Enabled();
	
	/**
	 * Set whether an entry field is configured to present entry text right-justified.
	 * @param flag
	 */
	public void setFieldRightJust(boolean flag);
	
	/**
	 * Check if an entry field is configured to present entry text right-justified.
	 * @return
	 */
	public boolean isFieldRightJust();

}
