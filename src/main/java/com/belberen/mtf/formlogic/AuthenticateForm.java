package com.belberen.mtf.formlogic;

import com.belberen.mtf.MtfErrors;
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

import org.apache.log4j.Logger;

/**
 * The re-authentication form (AUTHENTICATE_FORM). The session shows it when the server reports
 * an expired session; it asks the logged-in user for the password again. When the form is left
 * with the right password, the session's command that found the session expired is retried.
 */
public class AuthenticateForm extends AFormLogic
{
	/**
	 * Constructor for the AuthenticateForm object; builds the form and its widgets.
	 *
	 * @param _display  the display the form is created on
	 * @exception Exception  if the form or its widgets cannot be created
	 */
	public AuthenticateForm(final IDisplay _display) throws Exception
	{
		super(_display);
		frmMain = display.createForm("AUTHENTICATE_FORM");
		actAuthenticateForm = new AuthenticateFormActions();
		frmMain.addWidgetAction(actAuthenticateForm);
		segDef = frmMain.createSegment("segDef", false);
		// The user is the one logged in; only the password is asked for.
		efUsrId = segDef.createEntryField("usr_id", "lblUsrId");
		efUsrId.setEnabled(false);
		efUsrId.setEntryRequired(false);
		efUsrPswd = segDef.createEntryField("usr_pswd", "lblUsrPswd");
		// The session is not authenticated, so the tools menu is not offered.
		frmMain.unbind(frmMain.getToolsCommand());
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

	private class AuthenticateFormActions extends CWidgetActionAdapter
	{
		@Override
		public boolean onFormEntry(final IForm _frm) throws Exception {
			frmMain.clearForm();
			efUsrId.setText(display.getVariable("global.usr_id"));
			return true;
		}

		@Override
		public boolean onFormExit(final IForm _frm) throws Exception {
			final int retStatus = session.doAuthenticate(efUsrId.getText(), efUsrPswd.getText());
			if (retStatus == MtfErrors.eOK)
			{
				return true;
			}
			display.beep();
			if (retStatus == MtfErrors.eRF_PASSWORD_EXPIRED)
			{
				// An expired password is changed only on the login form, so the user is logged
				// out and sent there. Flowing into the login form unwinds every form with
				// INVOKE_LOGIN, so the calls below do not return.
				frmMain.promptMessageAnyKey("errPswdExpired");
				session.doLogout();
				final AFormLogic newFrm = display.createFormLogic("LOGIN_FORM");
				newFrm.run();
				return false;
			}
			log.info("Authentication of user [" + efUsrId.getText() + "] failed with error " + retStatus);
			frmMain.promptMessageWParms("errAuthenticate", "errcod=" + retStatus);
			efUsrPswd.clear();
			return false;
		}
	}

	private static final Logger log = Logger.getLogger(AuthenticateForm.class);

	public IWidgetActionValidator actAuthenticateForm;
	public IFormSegment segDef;
	public IEntryField efUsrId;
	public IEntryField efUsrPswd;
}
