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
 * The login form (LOGIN_FORM), the first form of every terminal session. It logs the user in
 * when the form is left and then flows into the policy form (INIT_POLICIES).
 *
 * An expired password (1014) shows the new password fields; the next exit changes the password
 * before the flow goes on. An expiry warning (1099) is shown and the login goes on. Any other
 * failure shows its error and keeps the user on the form.
 */
public class LoginForm extends AFormLogic
{
	/**
	 * Constructor for the LoginForm object; builds the form and its widgets.
	 *
	 * @param _display  the display the form is created on
	 * @exception Exception  if the form or its widgets cannot be created
	 */
	public LoginForm(final IDisplay _display) throws Exception
	{
		super(_display);
		frmMain = display.createForm("LOGIN_FORM");
		actLoginForm = new LoginFormActions();
		frmMain.addWidgetAction(actLoginForm);
		segDef = frmMain.createSegment("segDef", false);
		efUsrId = segDef.createEntryField("usr_id", "lblUsrId");
		efUsrPswd = segDef.createEntryField("usr_pswd", "lblUsrPswd");
		// The new password fields are hidden on form entry, not here: this form is built before
		// any form is on the stack, and hiding a field looks at the current form.
		efNewPswd = segDef.createEntryField("new_pswd", "lblNewPswd");
		efCnfPswd = segDef.createEntryField("cnf_pswd", "lblCnfPswd");
		// No user is logged in yet, so the tools menu is not offered.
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

	/**
	 * Changes the expired password to the one typed twice in the new password fields.
	 *
	 * @return true if the password was changed, false if the user has to retype it
	 */
	private boolean changePassword()
	{
		final String strNewPswd = efNewPswd.getText();
		if (strNewPswd.isEmpty() || !strNewPswd.equals(efCnfPswd.getText()))
		{
			display.beep();
			frmMain.promptMessageAnyKey("errPswdMismatch");
			efNewPswd.clear();
			efCnfPswd.clear();
			efNewPswd.setFocus();
			return false;
		}
		final int retStatus = session.changePassword(efUsrId.getText(), efUsrPswd.getText(), strNewPswd);
		if (retStatus != MtfErrors.eOK)
		{
			log.warn("Password change for user [" + efUsrId.getText() + "] failed with error " + retStatus);
			display.beep();
			frmMain.promptMessageWParms("errPswdChange", "errcod=" + retStatus);
			efNewPswd.clear();
			efCnfPswd.clear();
			efNewPswd.setFocus();
			return false;
		}
		return true;
	}

	private class LoginFormActions extends CWidgetActionAdapter
	{
		@Override
		public boolean onFormEntry(final IForm _frm) throws Exception {
			// A new login never shows the entries of an earlier one.
			frmMain.clearForm();
			efNewPswd.setVisible(false);
			efCnfPswd.setVisible(false);
			return true;
		}

		@Override
		public boolean onFormExit(final IForm _frm) throws Exception {
			// Visible new password fields mean the login already reported an expired password;
			// the session is logged in, and the password must be changed before going on.
			if (efNewPswd.isVisible())
			{
				if (!changePassword())
				{
					return false;
				}
			}
			else
			{
				final int retStatus = session.doLogin(efUsrId.getText(), efUsrPswd.getText());
				if (retStatus == MtfErrors.eRF_PASSWORD_EXPIRED)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errPswdExpired");
					efNewPswd.setVisible(true);
					efCnfPswd.setVisible(true);
					efNewPswd.setFocus();
					return false;
				}
				else if (retStatus == MtfErrors.eRF_PASSWORD_WARNING)
				{
					frmMain.promptMessageWParms("wrnPswdExpire", "days=" + session.getDaysToPasswordExpiration());
				}
				else if (retStatus != MtfErrors.eOK)
				{
					log.info("Login of user [" + efUsrId.getText() + "] failed with error " + retStatus);
					display.beep();
					frmMain.promptMessageWParms("errLoginFailed", "errcod=" + retStatus);
					efUsrPswd.clear();
					efUsrPswd.setFocus();
					return false;
				}
			}
			// The user is logged in; the policies form leads on to the menus.
			final AFormLogic newFrm = display.createFormLogic("INIT_POLICIES");
			newFrm.run();
			return true;
		}
	}

	private static final Logger log = Logger.getLogger(LoginForm.class);

	public IWidgetActionValidator actLoginForm;
	public IFormSegment segDef;
	public IEntryField efUsrId;
	public IEntryField efUsrPswd;
	public IEntryField efNewPswd;
	public IEntryField efCnfPswd;
}
