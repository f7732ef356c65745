/*
 * Builds the MENU_INIT form with one segment and the tools command removed, shows it through
 * interact, and on form exit calls formReturn and returns false.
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
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

public class MenuInit extends AFormLogic {

    private IFormSegment segDef;
    public IWidgetActionValidator actMenuInit;
    
    public MenuInit(IDisplay _display)
    throws Exception
    {
        super(_display);
        frmMain = (IForm) display.createForm("MENU_INIT");
        actMenuInit = new MenuInitActions();
        frmMain.addWidgetAction(actMenuInit);
        // The segment is created with no widgets and is only kept in the field.
        segDef = (IFormSegment)frmMain.createSegment("segDef",false);
        //Hide the Main Menu Command
        frmMain.unbind(frmMain.getToolsCommand());
    }
    
    public void run()
    throws    XInvalidState,XInvalidRequest,
            XInvalidArg,XFailedRequest,XFormAlreadyOnStack
    {
        frmMain.interact();
    }
    
    private class MenuInitActions extends CWidgetActionAdapter {

        @Override
        public boolean onFormExit(IForm _frm) throws Exception {
            // Every exit from this form ends in formReturn; the handler answers false.
            frmMain.formReturn();
            return false;
        }
    }
}
