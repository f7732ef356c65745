/*
 * Shows a pick list filled by a MOCA command and splits the chosen row into a base value, a
 * display value and a client ID. The constructor builds the ITEM_SELECTION form with one segment
 * of hidden entry fields and the valueList text selection. It also removes the tools and cancel
 * commands and adds a hidden back command bound to the back function key. On form entry the three
 * result fields are cleared, the list's display and return columns are read from the dspColumns
 * and retColumns fields, and the command in the display variable resolutionCommand fills the list.
 * Leaving the list stores the selection, and leaving the form calls formReturn.
 */
package com.belberen.mtf.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

import org.apache.log4j.Logger;

public class ItemSelection extends AFormLogic {
    
    public boolean formReturn;
    public IWidgetActionValidator actItemSelection;
    public IFormSegment segDef;
    public IEntryField efResolutionCommand;
    public IEntryField efDspColumns;
    public IEntryField efRetColumns;
    public IEntryField efBaseValue;
    public IEntryField efDisplayValue;
    public IEntryField efClientIDColumn;
    public IEntryField efBaseColumn;
    public IEntryField efDisplayColumn;
    public IEntryField efItemClientID;
    public ITextSelection tsValueList;
    public IWidgetActionValidator actValueList;
    public ICommand cmdFkeyBack;
    
    private static final Logger log =
            Logger.getLogger(ItemSelection.class);

    
    
    public ItemSelection(IDisplay _display) throws Exception { 
        super(_display);
        frmMain = (IForm)display.createForm("ITEM_SELECTION");
        frmMain.setTitle("ttlItemSelection");
        //Add Form Actions
        actItemSelection = new ItemSelectionActions();
        frmMain.addWidgetAction(actItemSelection);
        //Create Segment
        segDef = (IFormSegment)frmMain.createSegment("segDef",false);
        //Create Entry Fields
        efResolutionCommand = (IEntryField)segDef.createEntryField("resolutionCommand");
        efResolutionCommand.setVisible(false);
        efDspColumns = (IEntryField)segDef.createEntryField("dspColumns");
        efDspColumns.setVisible(false);
        efRetColumns = (IEntryField)segDef.createEntryField("retColumns");
        efRetColumns.setVisible(false);
        efBaseValue = (IEntryField)segDef.createEntryField("baseValue");
        efBaseValue.setVisible(false);
        efDisplayValue = (IEntryField)segDef.createEntryField("displayValue");
        efDisplayValue.setVisible(false);
        efBaseColumn = (IEntryField)segDef.createEntryField("baseColumn");
        efBaseColumn.setVisible(false);
        efClientIDColumn = (IEntryField)segDef.createEntryField("prt_client_id_column");
        efClientIDColumn.setVisible(false);
        efDisplayColumn = (IEntryField)segDef.createEntryField("displayColumn");
        efDisplayColumn.setVisible(false);
        efItemClientID = (IEntryField)segDef.createEntryField("prt_client_id");
        efItemClientID.setVisible(false);
        //Create Text Selection
        tsValueList = (ITextSelection)segDef.createTextSelection("valueList");
        // Selection handling sits on the list widget itself, so the result fields are updated each
        // time focus leaves the list, not when the form closes.
        actValueList = new ValueListActions();
        tsValueList.addWidgetAction(actValueList);

        //Hide the Main Menu Command
        frmMain.unbind(frmMain.getToolsCommand());
        //Hide the Cancel Command
        frmMain.unbind(frmMain.getCancelCommand());
        
        //Hide the F1 Back Command
        cmdFkeyBack = (ICommand)new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

    }

    public void run() throws 
        XInvalidState, XInvalidRequest, XInvalidArg, 
        XFailedRequest, XFormAlreadyOnStack {
        frmMain.interact();
    }
    
    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0L;
        public FkeyBackCommand() {
            super("cmdFkeyBack",
            "FkeyBack","lblFkeyBack",'1');
        }
        public void execute(IContainer _container)
        throws XFormAlreadyOnStack {
            frmMain.formBack();
        }
    }
    
    private class ItemSelectionActions extends CWidgetActionAdapter {
        
        @Override
        public boolean onFormEntry(IForm _frm) throws Exception {
            MocaResults rs = session.getGlobalMocaResults();
            //Clear out the selected parameters
            efBaseValue.clear();
            efDisplayValue.clear();
            efItemClientID.clear();
            
            //Populate the display and retrieve fields
            tsValueList.setDspFields(efDspColumns.getText());
            tsValueList.setRetFields(efRetColumns.getText());
            
            //Process the resolution command
            try {
                rs = null;
                // The rows the command returns are appended to the list that was just configured
                // with the display and return columns.
                rs = session.executeDSQL(display.getVariable("resolutionCommand"));
                tsValueList.addItemsMocaRs(rs);
            } catch (MocaException e) {
                // On a MOCA error the user sees the form title with the error text and must press
                // a key, then the form steps back.
                frmMain.promptMessageAnyKey(frmMain.getTitle() + ": " + e.getLocalizedMessage());
                frmMain.formBack();
            }
            
            return true;
        }
        
        //Handle form back presses
        @Override
        public boolean onFormExit(IForm _frm) throws Exception {
            // Leaving the form always goes through formReturn, and this handler answers false
            // where the list handler answers true.
            frmMain.formReturn();
            return false;
        }
    }
    
    private class ValueListActions extends CWidgetActionAdapter {

        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
           
           String values = tsValueList.getSelectedItem();
           log.trace("ItemSelection: Values returned = " + values);
           
           // split takes a regular expression, so the pipe must be escaped; Java drops trailing
           // empty parts, so "P100|Bolt|" yields only two parts and counts as malformed.
           String [] valueList = values.split("\\|");
           // Exactly three parts are needed: "P100|Bolt|C1" sets base value P100, display value
           // Bolt and client ID C1, while "P100|Bolt" clears all three so no partial selection is
           // kept.
           if (valueList.length != 3){
              //assuming all three values must be returned 
               efBaseValue.clear();
               efDisplayValue.clear();
               efItemClientID.clear();
               log.trace("Can not split the values " + values + " into three tokens. Wrong format!");
           } else {
               efBaseValue.setText(valueList[0]);
               efDisplayValue.setText(valueList[1]);
               efItemClientID.setText(valueList[2]);
           }
           return true;
        }
    }

}
