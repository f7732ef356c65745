/*
 * Translates item numbers between the base value the server stores and the value shown to the
 * user, scoped by warehouse and item client id. The constructor reads the warehouse variable and
 * resolves its configuration from the form's command settings. initBindEntryFields must then bind
 * the item number and client id fields before any translation runs, because the translation
 * methods read those fields. User input goes through the translation command and falls back to the
 * item selection form when several candidates differ, while base values become display values
 * through the base translation command. The two field handlers share the change flags so that each
 * one knows when the other is running.
 */
package com.belberen.mtf.foundation.presentation;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.entities.CDisplayItemConfig;
import com.belberen.mtf.entities.CLesCmd;
import com.belberen.mtf.entities.CMcsFormConfig;
import com.belberen.mtf.entities.CVarConfig;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.exceptions.XTranslationConfig;
import com.belberen.mtf.session.IFrameworkSession;
import com.belberen.mtf.terminal.presentation.CForm;

import org.apache.log4j.Logger;

/**
 * Translates item numbers between their base and display values, taking the
 * item client id of the bound form fields into account.
 */
public class CDisplayItem implements ITranslation {
	
	/**
	 * Takes the session and the warehouse id from the form's display. It throws XTranslationConfig
	 * if the configuration can't be resolved, so a built instance always has its configuration
	 * set.
	 */
	public CDisplayItem(CVarConfig varConfig, IForm frm) throws XTranslationConfig {
		
		_frm = frm;
		_session = _frm.getDisplay().getSession();
		// Read once here, so every command built later uses the warehouse id held at construction.
		_globalWhId = _frm.getDisplay().getVariable("global.wh_id");
		
		log.trace("DisplayItem: Loading configuration...");			
		loadConfiguration(varConfig);
		
		_valuePrtClientId = "";
		_changingPrtClientId = false;
		_changingPrtNum = false;
		_needTranslation = false;
		
		_efPrtNum = null;
		_efPrtClientId = null;
		
		_inputPrtNum = "";
	}
	
	/**
	 * Resolves typed input. If the command fails, or returns no rows, the result is the input
	 * unchanged as both base and translation, e.g. "A1" gives ("A1", "A1"). One row fills in the
	 * base and display values when those columns exist. Several rows either collapse to the first
	 * row, when all rows agree, or open the item selection form.
	 */
	@Override
	public CTranslationResult getTranslationFromUserInteraction(String prtNum)
	 throws 	NullPointerException,
				ClassNotFoundException,
				XFormAlreadyOnStack,
				XInvalidState,
				XInvalidRequest,
				XInvalidArg,
				XFailedRequest				
	{		
		_inputPrtNum = prtNum;
		CTranslationResult result = new CTranslationResult(prtNum, prtNum); 
		IDisplay display = _frm.getDisplay();
		String prtClientId = _efPrtClientId.getText();
		MocaResults rs = null;
		// Uses the full translation command with filter_cmd and filter_criteria, unlike
		// getDisplayValue.
		String translateCommand = getTranslateCommand(prtNum, prtClientId);			
		
		try {
			rs = _session.executeCommand(translateCommand);
		} catch (MocaException e) {
			log.trace("Can not translate the input value: " +  prtNum + " for [" 
					+ _diConfig.getAliasForPrtNum() + "]. "
					+ " The translation command [" + translateCommand + "]"
					+ " raise error " + e.getErrorCode());
		}
						
		if (rs != null) {
			if (rs.getRowCount() == 1) {
				rs.next();			
				if (rs.containsColumn(_diConfig.getReturnFldBaseValue()))
					result.setBase(rs.getString(_diConfig.getReturnFldBaseValue()));
				if (rs.containsColumn(_diConfig.getReturnFldDisplayValue()))
					result.setTranslation(rs.getString(_diConfig.getReturnFldDisplayValue()));
				// The client id is taken from the matched row only when the 3PL policy variable is
				// "Y". Otherwise the field text is kept.
				if (display.getVariable("INIT_POLICIES.is3plinstalled").equals("Y")) {			
					if (rs.containsColumn(_diConfig.getBindFieldForPrtClientId()))
						prtClientId = rs.getString(_diConfig.getBindFieldForPrtClientId());
				}
				// Publishes the client id under its alias on both paths, so later logic sees the
				// matched client id.
				display.setVariable(_diConfig.getAliasForPrtClientId(), prtClientId);				
			} else if (rs.getRowCount() > 1) {
				// isSameItemDifferentClients resets the cursor before returning, so the next()
				// call below lands on the first row.
				if (isSameItemDifferentClients(rs)) {
					rs.next();					
					return new CTranslationResult(rs.getString(_diConfig.getReturnFldBaseValue()),
												  rs.getString(_diConfig.getReturnFldDisplayValue()));
				}
							
				// several candidates: let the user pick one on the item selection form
				display.setVariable("ITEM_SELECTION.resolutionCommand", getResolveCommand(prtNum, prtClientId));
				// The selection form reads these variables, so they must be set before it is
				// created and run.
				display.setVariable("ITEM_SELECTION.retColumns", _diConfig.getReturnFldBaseValue() + "," + _diConfig.getReturnFldDisplayValue() + "," + _diConfig.getBindFieldForPrtClientId());
				display.setVariable("ITEM_SELECTION.baseColumn", _diConfig.getReturnFldBaseValue());
				display.setVariable("ITEM_SELECTION.displayColumn", _diConfig.getReturnFldDisplayValue());
				display.setVariable("ITEM_SELECTION.prt_client_id_column", _diConfig.getBindFieldForPrtClientId());
				display.setVariable("ITEM_SELECTION.dspColumns", _diConfig.getReturnFldBaseValue() + "," + _diConfig.getReturnFldDisplayValue() + "," + _diConfig.getBindFieldForPrtClientId());
				try {
					AFormLogic frmItemSelection = display.createFormLogic("ITEM_SELECTION", MtfConstants.EFlow.SHOW_FORM);
					frmItemSelection.run();
				} catch (MocaException e) {
					
					log.trace("DisplayItem:  TranslateUserInteraction - Moca Exception. Returning the base value = " + result.getTranslation(), e);
					
					// If the selection form fails, the input is returned unchanged, as in the
					// no-row case.
					return result;
				}			
				// Both selected values must be non-empty. If the user picked nothing, the
				// unchanged input is returned.
				if (!display.getVariable("ITEM_SELECTION.baseValue").equals("") && 
					!display.getVariable("ITEM_SELECTION.displayValue").equals("")) {
					result.setBase(display.getVariable("ITEM_SELECTION.baseValue"));
					result.setTranslation(display.getVariable("ITEM_SELECTION.displayValue"));				
					// Clears the item number field and sets the client id field to the selected
					// client id.
					_efPrtNum.setText("");
					_efPrtClientId.setText(display.getVariable("ITEM_SELECTION.prt_client_id"));
				}
			}
		}		
		return result;
	}
	
	/**
	 * Translates a base value read from a result row. A missing or empty column gives ("", "")
	 * without running any command. The client id comes from the column named by the client id
	 * alias, or stays "", which getDisplayValue treats as nothing to translate.
	 */
	public CTranslationResult getTranslation(String field, MocaResults result)
	{
		String baseValue = "";
		String prtClientID = "";
		
		if (result.containsColumn(field)) 
			baseValue = result.getString(field);
		if (baseValue.isEmpty()) {
			log.trace("Base Value is empty.  Skip the translation...");
			return new CTranslationResult("", "");
		}
		if (result.containsColumn(_diConfig.getAliasForPrtClientId())) 
			prtClientID = result.getString(_diConfig.getAliasForPrtClientId());
		
		_inputPrtNum = baseValue;
		return new CTranslationResult(baseValue, getDisplayValue(baseValue, prtClientID));
	}
	
	/**
	 * While a client id change is being handled, the new value passed to that handler is used in
	 * place of the field text.
	 */
	@Override
	public CTranslationResult getTranslation(String prtNum)
	{
		String prtClientId = "";
		if (_changingPrtClientId)
			prtClientId = _valuePrtClientId;
		else
			prtClientId = _efPrtClientId.getText();
		_inputPrtNum = prtNum;
		return new CTranslationResult(prtNum, getDisplayValue(prtNum, prtClientId));
	}
		
	public String getInputPrtNum() {
		return _inputPrtNum;
	}
	
	/**
	 * Returns true when the rows all share the first row's base and display values, e.g. the same
	 * item under two clients. Both columns must exist; otherwise it returns false.
	 */
	private boolean isSameItemDifferentClients(MocaResults rs) {
		
		if ((rs == null) || (rs.getRowCount() == 0)) return false;
		
		if (rs.getRowCount() == 1) return true;
		
		if (rs.containsColumn(_diConfig.getReturnFldBaseValue()) && 
			rs.containsColumn(_diConfig.getReturnFldDisplayValue())) {

			String tmpBaseValue = "" ;
			String tmpDispValue = "" ;
			try {
				rs.reset();
				rs.next();
				
				tmpBaseValue = rs.getString(_diConfig.getReturnFldBaseValue());
				tmpDispValue = rs.getString(_diConfig.getReturnFldDisplayValue());
				while (rs.next()) {
					if (!tmpBaseValue.equals(rs.getString(_diConfig.getReturnFldBaseValue())) || 
						!tmpDispValue.equals(rs.getString(_diConfig.getReturnFldDisplayValue()))) {
						return false ;
					}
				}
				
				return true;
			} finally {
				// Rewinds the cursor on every exit so that the caller can read from the first row.
				if (rs!= null) rs.reset();
			}
		}
		return false;
	}
	
	/**
	 * Falls back to the base value itself. This happens when either argument is empty, when the
	 * command fails, when no display column is configured or returned, or when no row comes back.
	 */
	private String getDisplayValue(String prtNum, String prtClientID)
	{
		String displayValue = prtNum;
		if ((prtNum == null) || (prtNum.isEmpty()) || 
			(prtClientID == null) || (prtClientID.isEmpty()))
			return displayValue; 
		
		String translateBaseCommand = getTranslateBaseCommand(prtNum, prtClientID);
		MocaResults rs = null;
		try {
			rs = _session.executeCommand(translateBaseCommand);
			
			String retDspValueFld = _diConfig.getReturnFldDisplayValue();
			if (rs != null && rs.next()) {
				if (!retDspValueFld.isEmpty() && rs.containsColumn(retDspValueFld)) {
					displayValue = rs.getString(retDspValueFld);
					// Only the first row is used. Extra rows are logged and nothing more.
					if ( rs.getRowCount() > 1 ) {
						log.trace("DisplayItem: Translation is returning multiple rows for background processing.  Please check for serverity.\nThe command run was:\n" + translateBaseCommand);
					}
				}
			}
		} catch (MocaException e) {
			log.trace("Can not get display value from the base value: " +  prtNum + " for [" 
					+  _diConfig.getAliasForPrtNum() + "] " 
					+  " The translation command [" + translateBaseCommand + "]"
					+  " raise error " + e.getErrorCode());
		}
		return displayValue;
	}
	
	/**
	 * Resolves the LES_CMD control property to a command, then the command syntax to the display
	 * item configuration. Each lookup fills its cache and retries once on a miss, and throws
	 * XTranslationConfig if it still finds nothing.
	 */
	private void loadConfiguration(CVarConfig varConfig) throws XTranslationConfig {
		
		CMcsFormConfig mcsConfig = _frm.getMcsFormConfig();
		
		// Get the LesCmd id from the varConfig
		String lesCmdId = varConfig.getCtrlPropValue("LES_CMD");			
		
		// Get the CLesCmd from the mcsConfig
		CLesCmd lesCmd = mcsConfig.getLesCmd(lesCmdId);
		if (lesCmd == null) {
			mcsConfig.fillLesCmdCache(lesCmdId);
			lesCmd = mcsConfig.getLesCmd(lesCmdId);
			if (lesCmd == null) throw new XTranslationConfig("DisplayItem:  Loading conifugration failed for LesCmdId = " + lesCmdId);					
		}
					
		// Get the CDisplayItemConfig from the mcsConfig
		_diConfig = mcsConfig.getDisplayItemConfig(lesCmd.getCmdSyntax());
		if (_diConfig == null) {
			mcsConfig.fillDisplayItemConfigCache(lesCmd.getCmdSyntax());
			_diConfig = mcsConfig.getDisplayItemConfig(lesCmd.getCmdSyntax());
			if (_diConfig == null) throw new XTranslationConfig("DisplayItem:  Loading conifugration failed for command = " + lesCmd.getCmdSyntax());								
		}
	}
	
	private IEntryField getEntryFieldOnForm(IForm frm, String fieldName) 
	{
		IEntryField ef = null;
		// Entry fields are looked up on the display by "formId.fieldName". A null result is only
		// logged here; initBindEntryFields rejects it.
		String currFormField = frm.getIdentifier() + "." + fieldName;
		ef = frm.getDisplay().getEntryField(currFormField);
		if (ef == null) log.trace("DisplayItem: Form / Field not found! =  " + currFormField);
		return ef; 
	}
	
	/**
	 * Runs when the item number field changes. It always returns true, so the change itself is
	 * never refused.
	 */
	private class PrtNumActions extends CWidgetActionAdapter {
		
		@Override
		public boolean onFieldChange(IInteractiveWidget ef, String strOldValue, String strNewValue)
		{			
			// Marks an item number change only when no client id change is in progress, so the
			// client id handler skips its own update.
			_changingPrtNum = !_changingPrtClientId;
			// Updates only for a real, non-empty change with a client id present, and only while
			// the user is not focused on the item number field.
			if (!_changingPrtClientId &&
				!_efPrtClientId.getText().isEmpty() &&
				!strNewValue.isEmpty() && !strOldValue.equals(strNewValue) &&
				!checkUserInteractionWith(_diConfig.getAliasForPrtNum()))
			{
				updateDisplayItemValue(strNewValue, _efPrtClientId.getText());
				_changingPrtNum = false;
				return true;
			}
			_changingPrtNum = false;
			return true;
		}		
	}
	
	/**
	 * Runs when the client id field changes. It always returns true, and it clears its change flag
	 * on both paths.
	 */
	private class PrtClientIdActions extends CWidgetActionAdapter {
		
		@Override
		public boolean onFieldChange(IInteractiveWidget ef, String strOldValue, String strNewValue) {
			_changingPrtClientId = true;
			// Left true if the update below is skipped, so that a later item number change can
			// still run updateDisplayItemValue.
			_needTranslation = true; 
			_valuePrtClientId = strNewValue;
			// Skipped while an item number change is in progress, when the item number or the new
			// client id is empty, when the value is unchanged, or while the user is focused on the
			// client id field.
			if (_needTranslation &&	!_changingPrtNum 
								 && !_efPrtNum.getText().isEmpty() 
								 && !_valuePrtClientId.isEmpty()
								 && !strOldValue.equals(_valuePrtClientId)
				&& !checkUserInteractionWith(_diConfig.getAliasForPrtClientId())) {
				
				updateDisplayItemValue(_efPrtNum.getText(), _valuePrtClientId); 
				_changingPrtClientId = false;
				return true;
			}			 
			_changingPrtClientId = false;
			return true;
		}
	}	
	
	/**
	 * Determines if user is interacting with field with the given identifier
	 * 
	 * For non-CForm implementations, this currently returns false always
	 * 
	 * @param identifier the field identifier within the current form
	 * @return true if user is interacting with field with given identifier
	 */
	private boolean checkUserInteractionWith(String identifier)
	{
		// Focus can only be checked for CForm; any other form type counts as not interacting.
		if (!(_frm instanceof CForm)) {
			return false;			
		}

		else {
			String currFormField = _frm.getIdentifier() + "." + identifier;
			IInteractiveWidget widget = (IInteractiveWidget)
					_frm.getDisplay().getEntryField(currFormField);
			if (widget != null && widget.hasFocus()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Acts only while a client id change has left _needTranslation set. It then clears that flag
	 * and writes prtNum into the item number field. For example, field values ("A1", "C1") with
	 * arguments ("A1", "C2") rewrite the field with "A1".
	 */
	private void updateDisplayItemValue(String prtNum, String prtClientId) 
	{		 		
		if (_needTranslation && 
			((_efPrtClientId != null && !_efPrtClientId.getText().equals(prtClientId)) ||
			 (_efPrtNum != null && !_efPrtNum.getText().equals(prtNum)))) {			
			_needTranslation = false;
			_efPrtNum.setText(prtNum);			
		}
	}
	
	private String getTranslateCommand(String prtNum, String prtClientID) 
	{
		return generateTranslateCommand(prtNum, prtClientID, false);
	}
	
	/**
	 * Single quotes in the item number, client id and warehouse id are doubled, e.g. O'N becomes
	 * O''N. The filter values are inserted as they stand, with filter_criteria inside double
	 * quotes.
	 */
	private String getResolveCommand(String prtNum, String prtClientId) 
	{
		return _diConfig.getResolutionCommand() + 
				" where prtnum = '" 		+ escapeLiteral(prtNum) + "'" +
				"   and prt_client_id = '" 	+ escapeLiteral(prtClientId) + "'" +
				"   and wh_id = '" 			+ escapeLiteral(_globalWhId) + "'" +
				"   and filter_cmd = '"		+ _diConfig.getFilterCommand() + "'" +
				"   and filter_criteria = \"" 	+ _filterCriteria + "\"";				
	}
	
	private static String escapeLiteral(String value)
	{
		return (value == null) ? null : value.replace("'", "''");
	}
	
	private String getTranslateBaseCommand(String prtNum, String prtClientID)
	{
		return generateTranslateCommand(prtNum, prtClientID, true);
	}
	
	/**
	 * The base form adds only item, client and warehouse conditions. The user-input form also adds
	 * the filter command and filter criteria.
	 */
	private String generateTranslateCommand(String prtNum, String prtClientId, boolean getBase)
	{
		String cmd = "";
		if (getBase) {
			cmd = _diConfig.getTranslateBaseCommand();
			return cmd + " where prtnum = '" 			+ escapeLiteral(prtNum) + "'" +
			             "   and prt_client_id = '" 	+ escapeLiteral(prtClientId) + "'" +
			             "   and wh_id = '" 			+ escapeLiteral(_globalWhId) + "'";			
		} else {
			cmd = _diConfig.getTranslationCommand();
			return cmd + " where prtnum = '" 			+ escapeLiteral(prtNum) + "'" +
			             "   and prt_client_id = '" 	+ escapeLiteral(prtClientId) + "'" +
			             "   and wh_id = '" 			+ escapeLiteral(_globalWhId) + "'" +
			             "   and filter_cmd = '" 		+ _diConfig.getFilterCommand() + "'" +
			             "   and filter_criteria = \"" 	+ _filterCriteria + "\"";				
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	// configuration
	///////////////////////////////////////////////////////////////////////
	public void initBindEntryFields(IForm frm) throws XTranslationConfig {
						
		// Both fields must be found on the form, or XTranslationConfig is thrown before any
		// handler is attached.
		_efPrtNum = getEntryFieldOnForm(frm, _diConfig.getAliasForPrtNum());
		_efPrtClientId = getEntryFieldOnForm(frm, _diConfig.getAliasForPrtClientId());
		if (_efPrtNum != null && _efPrtClientId != null) {
			_efPrtNum.addWidgetAction(new PrtNumActions());
			_efPrtClientId.addWidgetAction(new PrtClientIdActions());
		} else
			throw new XTranslationConfig("DisplayItem: failed to bind the controls.");		
	}
		
	/**
	 * Used by later translation and resolution commands. It stays "" until it is set.
	 */
	public void setFilterCriteria(String filterCriteria) {
		_filterCriteria = filterCriteria;
	}
	
	///////////////////////////////////////////////////////////////////////
	// Members
	///////////////////////////////////////////////////////////////////////
	private CDisplayItemConfig _diConfig;
	private IFrameworkSession _session;
	private IForm _frm;
	private String _globalWhId;
	
	private IEntryField _efPrtNum;
	private IEntryField _efPrtClientId;
	/**
	 * The client id passed to the running client id handler, read by getTranslation(String) while
	 * _changingPrtClientId is set.
	 */
	private String _valuePrtClientId;
	
	/**
	 * Re-entrancy flags, set for the duration of each field handler.
	 */
	private boolean _changingPrtClientId;
	private boolean _changingPrtNum;
	/**
	 * Set by every client id change. Cleared only when updateDisplayItemValue rewrites the item
	 * number field.
	 */
	private boolean _needTranslation;
	
	/**
	 * The last item number given to a translation method.
	 */
	private String _inputPrtNum;
	
	private String _filterCriteria = "";
	
	private static final Logger log = Logger.getLogger(CDisplayItem.class);	
}
