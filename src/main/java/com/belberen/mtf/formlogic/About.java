package com.belberen.mtf.formlogic;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

/**
 * The about form (ABOUT), run by the GOLD-F10 About command of every form. The command fills in
 * the form it was pressed on (frm_id) and the field that had the focus (var_nam), and puts the
 * focus on the user id (usr_id). Leaving the form lists that form's variables (FORM_VARIABLES,
 * which reads ABOUT.frm_id).
 */
public class About extends AFormLogic
{
	/**
	 * Constructor for the About object; builds the form and its widgets.
	 *
	 * @param _display  the display the form is created on
	 * @exception Exception  if the form or its widgets cannot be created
	 */
	public About(final IDisplay _display) throws Exception
	{
		super(_display);
		frmMain = display.createForm("ABOUT");
		actAbout = new AboutActions();
		frmMain.addWidgetAction(actAbout);
		segDef = frmMain.createSegment("segDef", false);
		// The About command enables the user id and puts the focus on it.
		efUsrId = segDef.createEntryField("usr_id", "lblUsrId");
		efUsrId.setEntryRequired(false);
		efFrmId = segDef.createEntryField("frm_id", "lblFrmId");
		efFrmId.setEnabled(false);
		efFrmId.setEntryRequired(false);
		efVarNam = segDef.createEntryField("var_nam", "lblVarNam");
		efVarNam.setEnabled(false);
		efVarNam.setEntryRequired(false);
	}

	/**
	 * Runs the form interaction.
	 */
	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack
	{
		frmMain.interact();
	}

	private class AboutActions extends CWidgetActionAdapter
	{
		@Override
		public boolean onFormEntry(final IForm _frm) throws Exception {
			// frm_id and var_nam were set by the About command before the form runs, so the form
			// is not cleared.
			efUsrId.setText(display.getVariable("global.usr_id"));
			// The About command names the form below this one. Run as a menu option instead, the
			// values may be empty or left from an earlier About, so the form then describes the
			// form it was run from, which FORM_VARIABLES finds on the stack.
			final IForm frmCaller = display.getPreviousFormOnStack();
			if (frmCaller != null && !frmCaller.getIdentifier().equals(efFrmId.getText()))
			{
				efFrmId.setText(frmCaller.getIdentifier());
				efVarNam.clear();
			}
			return true;
		}

		@Override
		public boolean onFormExit(final IForm _frm) throws Exception {
			AFormLogic newFrm = null;
			newFrm = display.createFormLogic("FORM_VARIABLES");
			newFrm.run();
			return false;
		}
	}

	public IWidgetActionValidator actAbout;
	public IFormSegment segDef;
	public IEntryField efUsrId;
	public IEntryField efFrmId;
	public IEntryField efVarNam;
}
