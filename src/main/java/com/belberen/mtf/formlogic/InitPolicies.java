/*
 * Form logic run at startup. On form entry it loads four timer settings into INIT_POLICIES display
 * variables; each is first given a default and then overwritten from a policy query when that
 * query succeeds. It then runs a device inventory check. When that check fails, a menu form chosen
 * by the directed-mode flag runs, and in every case the recovery form runs last, all inside the
 * entry handler.
 */
package com.belberen.mtf.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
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

/*
 *    DESCRIPTION  Initialize the RF Policies
 *
 *    It fills variables with startup policies and then
 *    runs the recovery form.
 */
public class InitPolicies extends AFormLogic
{
	/**
	 * The hidden fields carry the names used by the INIT_POLICIES variables written in
	 * onFormEntry.
	 */
	public InitPolicies(final IDisplay _display) throws Exception
	{
		super(_display);
		frmMain = display.createForm("INIT_POLICIES");
		actInitPolicies = new InitPoliciesActions();
		frmMain.addWidgetAction(actInitPolicies);
		segDef = frmMain.createSegment("segDef", false);
		efTimerlength = segDef.createEntryField("timerlength");
		efTimerlength.setVisible(false);
		efPrvfrm = segDef.createEntryField("prvfrm");
		efPrvfrm.setVisible(false);
		efWorktimer = segDef.createEntryField("worktimer");
		efWorktimer.setVisible(false);
		efLooptimer = segDef.createEntryField("looptimer");
		efLooptimer.setVisible(false);
		efShorttimer = segDef.createEntryField("shorttimer");
		efShorttimer.setVisible(false);
		efNxtfrm = segDef.createEntryField("nxtfrm");
		efNxtfrm.setVisible(false);
		frmMain.unbind(frmMain.getToolsCommand());
	}

	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack
	{
		frmMain.interact();
		
	}

	private class InitPoliciesActions extends CWidgetActionAdapter
		{
		@Override
	    public boolean onFormEntry(final IForm _frm) throws Exception {
    	        AFormLogic newFrm = null;
    	        MocaResults rs = session.getGlobalMocaResults();
    	        int retStatus = 0;
    	        frmMain.clearForm();
    	        display.beep();
    	        display.setVariable("INIT_POLICIES.prvfrm", "INIT_POLICIES");
    	        // The default of 300 seconds is written before the query, so it stays in place
    	        // whenever the query throws and the results step below is skipped.
    	        display.setVariable("INIT_POLICIES.timerlength", Integer.toString(300));
    	        try {
    	            rs = null;
    	            retStatus = 0;
    	            // The query selects into :timerlength; a MocaException is caught and its error
    	            // code kept instead of being rethrown, so a failing policy query does not
    	            // abort the handler.
    	            rs = session.executeDSQL("[select rtnum1 into :timerlength from poldat where polcod='RDTALLOPR' and polvar='MISCELLANEOUS' and polval='RF-TIMER-LENGTH-IN-SECONDS']");
    	        } 
    	        catch (final MocaException e) {
    	            retStatus = e.getErrorCode();
    	        }
    	        // Results go to CMtfUtil.getResults only when the query returned a result set
    	        // without error; the status it returns and the refreshed global results are not
    	        // read before the next query resets them.
    	        if (rs != null && retStatus == 0) {
    	            retStatus = CMtfUtil.getResults(display);
    				rs = session.getGlobalMocaResults();
    	        }
    	        // Same pattern for the short timer, with a default of 30.
    	        display.setVariable("INIT_POLICIES.shorttimer", Integer.toString(30));
    	        try {
    	        	rs = null;
    	        	retStatus = 0;
    	        	rs = session.executeDSQL("[select rtnum1 into :shorttimer from poldat where polcod='RDTALLOPR' and polvar='MISCELLANEOUS' and polval='RF-SHORT-TIMER-LENGTH-IN-SECONDS']");
    	        } 
    	        catch (final MocaException e) {
    	            retStatus = e.getErrorCode();
    	        }
    	        if (rs != null && retStatus == 0) {
    	            retStatus = CMtfUtil.getResults(display);
    				rs = session.getGlobalMocaResults();
    	        }
    	        // Same pattern for the loop timer, with a default of 5.
    	        display.setVariable("INIT_POLICIES.looptimer", Integer.toString(5));
    	        try {
    	        	rs = null;
    	        	retStatus = 0;
    	        	rs = session.executeDSQL("[select rtnum1 into :looptimer from poldat where polcod='RDTALLOPR' and polvar='MISCELLANEOUS' and polval='RF-LOOP-TIMER-LENGTH-IN-SECONDS']");
    	        } 
    	        catch (final MocaException e) {
    	            retStatus = e.getErrorCode();
    	        }
    	        if (rs != null && retStatus == 0) {
    	            retStatus = CMtfUtil.getResults(display);
    				rs = session.getGlobalMocaResults();
    	        }
    	        // Same pattern for the work timer, with a default of 60.
    	        display.setVariable("INIT_POLICIES.worktimer", Integer.toString(60));
    	        try {
    	        	rs = null;
    	        	retStatus = 0;
    	        	rs = session.executeDSQL("[select rtnum1 into :worktimer from poldat where polcod='RDTALLOPR' and polvar='MISCELLANEOUS' and polval='RF-LOOK-WORK-TIMEOUT']");
    	        } 
    	        catch (final MocaException e) {
    	            retStatus = e.getErrorCode();
    	        }
    	        if (rs != null && retStatus == 0) {
    	            retStatus = CMtfUtil.getResults(display);
    				rs = session.getGlobalMocaResults();
    	        }
    	        frmMain.resetMessageLine();
    	        display.beep();
    	        try {
    	        	rs = null;
    	        	retStatus = 0;
    	        	// double embedded quotes so the device code stays inside the literal
    	        	final String devcod = display.getVariable("global.devcod");
    	        	// For example, a device code A'1 is sent as 'A''1', and a null device code
    	        	// becomes the text null inside the quotes.
    	        	rs = session.executeDSQL("check rdt for inventory where devcod = '" + (devcod == null ? null : devcod.replace("'", "''")) + "'");
    	        } 
    	        catch (final MocaException e) {
    	            retStatus = e.getErrorCode();
    	        }
    	        // Only a failed inventory check leads to a menu: a verify result of 1 runs
    	        // UNDIR_MENU, 0 runs CHANGE_MODE_DIR, and any other result runs neither. The
    	        // chosen form runs to completion before control falls through to the recovery
    	        // form.
    	        if (retStatus != 0) {
    	        	if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "N") == 1) {
    		            newFrm = display.createFormLogic("UNDIR_MENU");
    		            newFrm.run();
    	        	} else if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "N") == 0) {
    		            newFrm = display.createFormLogic("CHANGE_MODE_DIR");
    		            newFrm.run();
    	        	}
    	        }
    	        // The variable is written again after any menu form has run, so it holds
    	        // INIT_POLICIES when the recovery form starts.
    	        display.setVariable("INIT_POLICIES.prvfrm", "INIT_POLICIES");
    	        newFrm = display.createFormLogic("RECOVERY_FORM");
    	        newFrm.run();
			// The handler returns only after the recovery form's run returns.
			return true;
		}
		@Override
	    public boolean onFormExit(final IForm _frm) throws Exception {
			return false;
		}
	}

    public IWidgetActionValidator actInitPolicies;
    public IFormSegment segDef;
    public IEntryField efLooptimer;
    public IEntryField efNxtfrm;
    public IEntryField efPrvfrm;
    public IEntryField efShorttimer;
    public IEntryField efTimerlength;
    public IEntryField efWorktimer;
}
