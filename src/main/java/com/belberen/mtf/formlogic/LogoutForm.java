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
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

import org.apache.log4j.Logger;

/**
 * Logs the user out and returns to the login form. The same class serves the logout form
 * (LOGOUT_FORM, from the menu) and the logged-out form (LOGGEDOUT_FORM, after an error logout).
 */
public class LogoutForm extends AFormLogic
{
	/**
	 * Constructor for the LogoutForm object; builds the form, which has no widgets.
	 *
	 * @param _display  the display the form is created on
	 * @exception Exception  if the form cannot be created
	 */
	public LogoutForm(final IDisplay _display) throws Exception
	{
		super(_display);
		frmMain = display.createForm("LOGOUT_FORM");
		actLogoutForm = new LogoutFormActions();
		frmMain.addWidgetAction(actLogoutForm);
		segDef = frmMain.createSegment("segDef", false);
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

	private class LogoutFormActions extends CWidgetActionAdapter
	{
		@Override
		public boolean onFormEntry(final IForm _frm) throws Exception {
			final int retStatus = session.doLogout();
			// A failed logout leaves the server session as it was; the next login replaces it.
			if (retStatus != MtfErrors.eOK)
			{
				log.warn("Logout failed with error " + retStatus + "; returning to the login form.");
			}
			// Flowing into the login form removes every form and unwinds the stack with
			// INVOKE_LOGIN, so the session loop starts a new login; the calls below do not return.
			final AFormLogic newFrm = display.createFormLogic("LOGIN_FORM");
			newFrm.run();
			return false;
		}
	}

	private static final Logger log = Logger.getLogger(LogoutForm.class);

	public IWidgetActionValidator actLogoutForm;
	public IFormSegment segDef;
}
