/*
 * Form logic for an error-logout screen: the constructor lays out a segment with a read-only error
 * field, a label and an acknowledgement field, and run shows the form. On entry the error field's
 * text is swapped for its catalog entry. On exit the logged-out form is created and run before
 * this form's exit handler returns.
 */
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
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

public class ErrorLogout extends AFormLogic
{
	public ErrorLogout(final IDisplay _display) throws Exception
	{
		super(_display);
		frmMain = display.createForm("ERROR_LOGOUT");
		actErrorLogout = new ErrorLogoutActions();
		frmMain.addWidgetAction(actErrorLogout);
		segDef = frmMain.createSegment("segDef", false);
		efErrstr = segDef.createEntryField("errstr");
		efErrstr.setEnabled(false);
		efErrstr.setVisible(true);
		efErrstr.setEntryRequired(false);
		frmMain.setTitle("ttlErrorLogout");
		labLabel2 = segDef.createStaticText("Label2");
		efAckflg = segDef.createEntryField("ackflg");
		efAckflg.setEnabled(true);
		efAckflg.setVisible(true);
		efAckflg.setEntryRequired(false);
		frmMain.unbind(frmMain.getToolsCommand());
	}

	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack
	{
		frmMain.interact();
		
	}

	private class ErrorLogoutActions extends CWidgetActionAdapter
		{
		@Override
	    public boolean onFormEntry(final IForm _frm) throws Exception {
    	            // The field is expected to hold a catalog key when the form is entered, and
    	            // the looked-up text replaces that key in place.
    	            efErrstr.setText(session.getMlsCatalogEntry(efErrstr.getText()));
			return true;
		}
		@Override
	    public boolean onFormExit(final IForm _frm) throws Exception {
			AFormLogic newFrm = null;
			// The logged-out form runs inside this exit handler, so it finishes before false is
			// returned.
			newFrm = display.createFormLogic("LOGGEDOUT_FORM");
			newFrm.run();
			return false;
		}
	}

    public IWidgetActionValidator actErrorLogout;
    public IFormSegment segDef;
    private IStaticText labLabel2;
    public IEntryField efAckflg;
    public IEntryField efErrstr;
}
